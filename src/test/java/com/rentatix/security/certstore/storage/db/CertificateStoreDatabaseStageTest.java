/*
 * Starts a headless stage twice against a PostgreSQL schema made for this run. The first start has
 * no define, so a certificate imported under "Old" lands in the profile's file based store. The
 * second start uses the "database" define, and the expected "/Old" entries show that the same
 * profile's store was taken over. That run also imports a JKS, a PKCS#12 and a PEM certificate
 * into groups, saves, reads the library back through a new factory instance and forces a failing
 * transaction. After shutdown it counts rows with plain JDBC. The schema name and the
 * stage.database.url property are shared state that every step relies on, and they are removed
 * again in the outer finally.
 */
package com.rentatix.security.certstore.storage.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.certstore.CertificateStoreEnvironment;
import com.rentatix.security.certstore.CertificateStoreImplTools;
import com.rentatix.security.certstore.ICertificateContainerNode;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.IMutableCertificateContainerNode;

import de.obvara.security.TestKeys;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.stage.database.BasicDataSource;
import de.obvara.stage.database.DatabaseEnvironment;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The certificate store on PostgreSQL: a stage started with the define "database" and the
 * setting stage.database.url makes its tables at start, takes over the file based
 * (legacy) store of the profile and stores a JKS, a PKCS#12 and a PEM in folders, which a fresh
 * read of the database gives back. Runs in a schema of its own in the local database "security".
 */
class CertificateStoreDatabaseStageTest {

	/**
	 * Every JDBC connection in the test is built from this URL. It already has a query string, so
	 * the schema is appended as "&currentSchema=..." to make the test schema the default for
	 * unqualified table names.
	 */
	private static final String URL = "jdbc:postgresql://127.0.0.1:5432/security?user=security&password=security";

	/**
	 * Builds a self-signed certificate for a new RSA key pair: the same CN is given as subject and
	 * issuer, and the pair's own private key is the signing key.
	 */
	private static X509Certificate certificate(String cn) throws Exception {
		KeyPair pair = TestKeys.rsa();
		return TestKeys.certificate("CN=" + cn, pair.getPublic(), "CN=" + cn, pair.getPrivate(), System.nanoTime(), false);
	}

	/**
	 * Writes one certificate entry, with alias "entry", into a new keystore of the given type from
	 * the JDK's SUN provider. It saves it as store.<type> in dir, under the same password the
	 * PKCS#12 read-back uses later.
	 */
	private static Path keystore(Path dir, String type, X509Certificate certificate) throws Exception {
		// as keytool writes them (the JDK's own keystores)
		KeyStore keyStore = KeyStore.getInstance(type, "SUN");
		// Loading with a null stream creates an empty keystore; without this step
		// setCertificateEntry throws KeyStoreException.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("entry", certificate);
		Path file = dir.resolve("store." + type);
		try (FileOutputStream out = new FileOutputStream(file.toFile())) {
			keyStore.store(out, "changeit".toCharArray());
		}
		return file;
	}

	private static Path pem(Path dir, X509Certificate certificate) throws Exception {
		Path file = dir.resolve("certificate.pem");
		// The PEM frame is written by hand around the MIME Base64 of the DER encoding, which the
		// encoder wraps into 76-character lines; US-ASCII covers every character written.
		Files.writeString(file, "-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder().encodeToString(certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n",
				StandardCharsets.US_ASCII);
		return file;
	}

	/**
	 * Starts a headless CommonStage on the given profile with one define and returns the builder
	 * so the caller can shut it down. The check on exit code 0 stops the test at once if the start
	 * fails.
	 */
	private static ContainerBuilder launch(Path profile, String define) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setProfileDir(profile.toFile());
		builder.ppDefine(define);
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
		return builder;
	}

	/**
	 * Walks the tree depth first and adds each child as its parent's path, "/" and its name before
	 * descending, so the start node itself is never listed. For example, Keys, P12 and P12 give
	 * "/Keys", "/Keys/P12" and "/Keys/P12/P12". The node passed in must be a container, or the
	 * cast fails.
	 */
	private static void paths(ICertificateNode node, String path, List<String> result) {
		for (ICertificateNode child : ((ICertificateContainerNode) node).getChildren()) {
			result.add(path + "/" + child.getName());
			if (child instanceof ICertificateContainerNode) {
				paths(child, path + "/" + child.getName(), result);
			}
		}
	}

	@Test
	void storeOnPostgreSQL(@TempDir Path dir) throws Exception {
		// The nanosecond suffix gives each run its own schema, which the outer finally drops
		// again.
		String schema = "certstore_" + System.nanoTime();
		// Limits each connection attempt to five seconds, so a machine without a running database
		// reaches the skip below quickly.
		DriverManager.setLoginTimeout(5);
		try (Connection c = DriverManager.getConnection(URL)) {
			c.createStatement().execute("CREATE SCHEMA " + schema);
		} catch (SQLException e) {
			// assumeTrue(false) ends the test as skipped rather than failed. This happens before
			// the outer try, so the drop in its finally never runs for a schema that was not
			// created.
			Assumptions.assumeTrue(false, "no PostgreSQL: " + e.getMessage());
		}
		Path profile = dir.resolve("profile");
		// The stage reads this property when it starts, so it is set before both launches;
		// currentSchema puts the store's tables into the test schema.
		System.setProperty("stage.database.url", URL + "&currentSchema=" + schema);
		try {
			// the file based store of an earlier run: the legacy store
			ContainerBuilder builder = launch(profile, null);
			// Imported while the first stage runs without the "database" define, so this
			// certificate goes to the file based store under the group "Old".
			CertificateStoreImplTools.importAll(new FileLocator(pem(dir, certificate("Legacy")).toFile()), "Old");
			builder.shutdown();

			// a new process gets a new store environment
			new CertificateStoreEnvironment();
			builder = launch(profile, "database");
			try {
				assertTrue(DatabaseEnvironment.get().getDataSource() instanceof BasicDataSource);
				try (Connection c = DriverManager.getConnection(URL)) {
					// Checked before anything is imported, so the table must have been created by
					// the start itself.
					assertTrue(c.getMetaData().getTables(null, schema, "t_clitem", null).next(), "tables at start");
				}
				IMutableCertificateContainerNode library = CertificateStoreEnvironment.get().getCertificateLibrary();
				CertificateStoreImplTools.importAll(new FileLocator(keystore(dir, "JKS", certificate("Jks")).toFile()), "Jks");
				// The PKCS#12 does not go through importAll. Its bytes are decoded with the store
				// password, and the first certificate is imported into the group path Keys/P12,
				// created on demand, which gives the three-level "/Keys/P12/P12" entry.
				List<IX509Certificate> p12 = CertificateStoreImplTools.readCertificates(
						Files.readAllBytes(keystore(dir, "PKCS12", certificate("P12"))), "changeit".toCharArray());
				CertificateStoreImplTools.importCertificate(CertificateStoreImplTools.getOrCreateGroupPath(library,
						"Keys/P12"), p12.get(0), null, true);
				CertificateStoreImplTools.importAll(new FileLocator(pem(dir, certificate("Pem")).toFile()), "Pem");
				// Writes the pending changes to the database; the read-back below uses a new
				// instance and sees only what was saved.
				CertificateStore.get().save();

				// read back from the database
				List<String> tree = new ArrayList<String>();
				// A new CustomLibraryFactory instance builds the library from the database instead
				// of the live store. The expected list also fixes the order: the taken-over group
				// first, then the imports in the order they were made.
				paths(new CustomLibraryFactory().createInstance(Args.create()), "", tree);
				assertEquals(List.of("/Old", "/Old/Legacy", "/Jks", "/Jks/Jks", "/Keys", "/Keys/P12",
						"/Keys/P12/P12", "/Pem", "/Pem/Pem"), tree);

				// a failing commit is reported with its cause (an item without a name)
				Exception failure = null;
				try {
					// The transaction saves a CLFolder that was never given a name, so the commit
					// must fail. The assertion then looks for an SQLException in the cause chain
					// whose text names the c_name column.
					CertificateDBEnvironment.get().getCertificateDB().performTransaction(call -> {
						new CLFolder().save();
						return null;
					});
				} catch (RuntimeException e) {
					failure = e;
				}
				assertTrue(String.valueOf(ExceptionTools.getFromChain(failure, SQLException.class)).contains("c_name"),
						String.valueOf(failure));
			} finally {
				// The database part is stopped before the stage shuts down, also when an assertion
				// above failed.
				CertificateDBEnvironment.get().getCertificateDB().stop();
				builder.shutdown();
			}
			// After shutdown the rows are counted with plain JDBC, with the test schema as default
			// so the unqualified table name resolves.
			try (Connection c = DriverManager.getConnection(URL + "&currentSchema=" + schema)) {
				ResultSet rows = c.createStatement().executeQuery(
						"SELECT count(*), count(fk_certificate) FROM t_clitem WHERE c_name IS NOT NULL");
				rows.next();
				// Four named rows refer to a certificate, one for each imported certificate:
				// Legacy, Jks, P12 and Pem.
				assertEquals(10, rows.getInt(1));
				assertEquals(4, rows.getInt(2));
			}
		} finally {
			// Cleared so later tests in the same JVM do not start against the database; CASCADE
			// drops the schema together with every table the stage made in it.
			System.clearProperty("stage.database.url");
			try (Connection c = DriverManager.getConnection(URL)) {
				c.createStatement().execute("DROP SCHEMA " + schema + " CASCADE");
			}
		}
	}
}
