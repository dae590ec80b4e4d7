/*
 * Checks the database-backed virtual keystore against a live PostgreSQL server. Each test first
 * calls useDatabase, which skips the test when no server answers, applies the changelog and swaps
 * in the three JPA connection properties. Only after that is CertificateDBEnvironment created, so
 * its database unit sees those properties. The test wires the resulting JPADB into a
 * DBBasedVirtualKeyStoreEnvironment, stores entries, checks them and removes them, and its finally
 * block stops the database and restores the saved properties.
 */
package com.rentatix.security.certstore.storage.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.jpa.common.LiquibaseTools;
import de.obvara.jpa.db.JPADB;
import de.obvara.model.common.security.Certificate;
import de.obvara.security.TestKeys;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.db.DBKeyStoreIDEntry;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.IFunctor;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Security;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The database virtual keystore on PostgreSQL: the Liquibase changelog makes the tables, a key and
 * its certificate go in through the "certificates" unit and come back out, the key only with its
 * password. Connection: system properties security.db.url/user/password or the environment
 * SECURITY_DB_URL/USER/PASSWORD, by default the local database "security" of role "security".
 */
public class CertificateDatabaseTest {

	/**
	 * Resolves one connection setting: the system property security.db.<name> wins, then the
	 * environment variable SECURITY_DB_<NAME>, then the fallback. For "user" the lookup is
	 * security.db.user, then SECURITY_DB_USER.
	 */
	private static String setting(String name, String fallback) {
		String value = System.getProperty("security.db." + name);
		if (value == null) {
			value = System.getenv("SECURITY_DB_" + name.toUpperCase());
		}
		return value == null ? fallback : value;
	}

	/**
	 * JPA connection property names, in the same order as the url, user, password array in
	 * useDatabase and the saved array that restore walks by index.
	 */
	private static final String[] KEYS = { "javax.persistence.jdbc.url", "javax.persistence.jdbc.user",
			"javax.persistence.jdbc.password" };

	/**
	 * Skips the test when the database can't be reached, else applies the Liquibase changelog and
	 * points the stage's database unit at it through the system properties; returns their earlier
	 * values for {@link #restore(String[])}.
	 */
	private static String[] useDatabase() throws Exception {
		String url = setting("url", "jdbc:postgresql://127.0.0.1:5432/security");
		String user = setting("user", "security");
		String password = setting("password", "security");
		// Caps the probe connection at five seconds, so a missing server gives a quick skip
		// instead of a long wait; the setting is global to DriverManager.
		DriverManager.setLoginTimeout(5);
		try (Connection c = DriverManager.getConnection(url, user, password)) {
			// reachable
		} catch (Exception e) {
			// Aborts the test as skipped rather than failed, so neither the changelog nor the
			// property changes below are reached.
			Assumptions.assumeTrue(false, "no PostgreSQL at " + url + ": " + e.getMessage());
		}
		// The schema is updated before any property changes, so a failing update leaves the system
		// properties as they were.
		LiquibaseTools.updateDatabase(url, user, password, "db/changelog/certificates.xml", null);
		String[] values = { url, user, password };
		String[] saved = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			// setProperty returns the earlier value, or null when the property was unset, which is
			// the distinction restore relies on.
			saved[i] = System.setProperty(KEYS[i], values[i]);
		}
		return saved;
	}

	private static void restore(String[] saved) {
		for (int i = 0; i < KEYS.length; i++) {
			// A null saved value means the property did not exist before, so it is cleared instead
			// of set.
			if (saved[i] == null) {
				System.clearProperty(KEYS[i]);
			} else {
				System.setProperty(KEYS[i], saved[i]);
			}
		}
	}

	/**
	 * Stores a private key with its certificate under a password, reads both back byte for byte,
	 * checks that a wrong password is rejected and removes the entry again.
	 */
	@Test
	public void keyAndCertificateRoundTrip() throws Exception {
		// the key encryption (PKCS #8, PBES2) needs BouncyCastle, which the application installs
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		// Called before the try, so a skipped test has no database to stop and no properties to
		// restore.
		String[] saved = useDatabase();
		CertificateDBEnvironment database = new CertificateDBEnvironment();
		JPADB db = database.getCertificateDB();
		try {
			assertTrue(db.isStarted());
			DBBasedVirtualKeyStoreEnvironment environment = new DBBasedVirtualKeyStoreEnvironment();
			environment.setCertificateDB(db);

			KeyPair keyPair = TestKeys.rsa();
			// nanoTime keeps the subject unique, since the database keeps rows between runs.
			String name = "CN=Database Test " + System.nanoTime();
			// Self-signed: subject and issuer are the same name and the key signs its own
			// certificate. The current time sits where the serial test below passes its serial.
			byte[] encoded = TestKeys.certificate(name, keyPair.getPublic(), name, keyPair.getPrivate(),
					System.currentTimeMillis(), false).getEncoded();
			IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) CertificateTools
					.createCertificate(encoded);

			// Counted relative to the existing size because other rows may already exist; exactly
			// one entry must be added.
			int before = environment.getVirtualKeyStore().size();
			Secret secret = Secret.hide("secret".toCharArray());
			String alias = environment
					.createIDEntry(keyPair.getPrivate(), secret, new IX509PublicKeyCertificate[] { certificate })
					.getAlias();
			assertEquals(before + 1, environment.getVirtualKeyStore().size());

			DBKeyStoreIDEntry entry = (DBKeyStoreIDEntry) environment.getVirtualKeyStore().getEntry(alias);
			assertNotNull(entry);
			assertArrayEquals(encoded, entry.getCertificate().getEncoded());
			// Decrypted with the same password it was stored under; its encoding must equal the
			// original key's.
			PrivateKey key = entry.getPrivateKey(Secret.hide("secret".toCharArray()));
			assertArrayEquals(keyPair.getPrivate().getEncoded(), key.getEncoded());
			assertThrows(GeneralSecurityException.class,
					() -> entry.getPrivateKey(Secret.hide("wrong".toCharArray())));

			// Removal leaves the database as before the test, after which the alias resolves to
			// null.
			environment.getVirtualKeyStore().removeEntry(alias);
			assertNull(environment.getVirtualKeyStore().getEntry(alias));
		} finally {
			// Runs even when an assertion fails, so the database stops and the three properties
			// get their earlier values back.
			db.stop();
			restore(saved);
		}
	}

	/**
	 * A selector for certificates not trusted for the "default" application finds the untrusted
	 * certificate in the database and not the trusted one.
	 */
	@Test
	public void untrustedForApplicationSelectsUntrusted() throws Exception {
		String[] saved = useDatabase();
		CertificateDBEnvironment database = new CertificateDBEnvironment();
		JPADB db = database.getCertificateDB();
		try {
			DBBasedVirtualKeyStoreEnvironment environment = new DBBasedVirtualKeyStoreEnvironment();
			environment.setCertificateDB(db);
			String[] names = new String[2];
			String[] aliases = new String[2];
			for (int i = 0; i < names.length; i++) {
				KeyPair keyPair = TestKeys.rsa();
				names[i] = "CN=Trust Test " + i + " " + System.nanoTime();
				IX509Certificate certificate = CertificateTools.createCertificate(TestKeys.certificate(names[i],
						keyPair.getPublic(), names[i], keyPair.getPrivate(), System.currentTimeMillis(), false)
						.getEncoded());
				IVirtualKeyStoreEntry entry = environment.createCertificateEntry(certificate);
				// Index 0 is stored untrusted and index 1 trusted, giving one certificate on each
				// side of the selector.
				entry.setTrusted(i == 1);
				aliases[i] = entry.getAlias();
			}

			X509CertificateSelector selector = new X509CertificateSelector();
			selector.setTrusted(false);
			selector.setTrustedApplication("default");
			List<String> found = new ArrayList<String>();
			// The provider is given no database here, yet the assertions expect it to return the
			// rows just stored through the environment.
			for (Iterator<IX509Certificate> it = new DataBaseCertificateProvider().lookupCertificates(selector); it
					.hasNext();) {
				found.add(it.next().getSubjectX500Principal().getName());
			}
			// Checked with contains rather than an exact list, because the database may hold other
			// untrusted certificates; the message prints what was found.
			assertTrue(found.contains(names[0]), found.toString());
			assertFalse(found.contains(names[1]), found.toString());
			for (String alias : aliases) {
				environment.getVirtualKeyStore().removeEntry(alias);
			}
		} finally {
			db.stop();
			restore(saved);
		}
	}

	/**
	 * A certificate stored in the database is found again by its serial.
	 */
	@Test
	public void certificateSelectedBySerial() throws Exception {
		String[] saved = useDatabase();
		CertificateDBEnvironment database = new CertificateDBEnvironment();
		JPADB db = database.getCertificateDB();
		try {
			DBBasedVirtualKeyStoreEnvironment environment = new DBBasedVirtualKeyStoreEnvironment();
			environment.setCertificateDB(db);
			KeyPair keyPair = TestKeys.rsa();
			// One nanoTime value serves as the certificate's serial and as part of its subject, so
			// the row found below can be tied back to this certificate.
			long serial = System.nanoTime();
			String name = "CN=Serial Test " + serial;
			IX509Certificate certificate = CertificateTools.createCertificate(TestKeys.certificate(name,
					keyPair.getPublic(), name, keyPair.getPrivate(), serial, false).getEncoded());
			String alias = environment.createCertificateEntry(certificate).getAlias();
			// Certificate.select takes the serial as a decimal string and runs inside
			// performAction. The cast fixes the lambda's target type, and its argument is unused.
			Object found = db.performAction((IFunctor<Object>) call -> Certificate.select(String.valueOf(serial)));
			assertEquals(name, ((Certificate) found).getSubject());
			environment.getVirtualKeyStore().removeEntry(alias);
		} finally {
			db.stop();
			restore(saved);
		}
	}
}
