package de.obvara.security.device.thales.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ncipher.provider.km.nCipherKM;
import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.thales.certificate.ThalesCertificateProvider;
import de.obvara.security.device.thales.common.ThalesEnvironment;
import de.obvara.security.device.thales.signing.RSAThalesSigner;
import de.obvara.stage.security.device.thales.signature.ThalesDigestSignerFactory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.preferences.PreferencesFactory;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TestPki;

/**
 * With "thales" defined, the stage's Thales environment gives the HSM device the key store
 * of its settings, also when they are applied while the stage runs; the stage's Thales digest
 * signer factory hands a signer for an HSM key's certificate to the device holding the key, which
 * is charged to the signing licence and refused; behind that check it signs with the key and
 * refuses a wrong passphrase.
 */
class ThalesDispatchSigningTest {

	@Test
	void dispatchesToHsmKey(@TempDir Path dir) throws Exception {
		KeyPair keyPair = TestPki.generateKeyPair();
		X509Certificate certificate = TestPki.createCa("HSM Signer", keyPair);
		KeyStore world = KeyStore.getInstance("PKCS12");
		world.load(null, null);
		// One key entry, "hsmkey", with a self-issued certificate. Entry and store share the
		// password "world", which the passphrase set below must match.
		world.setKeyEntry("hsmkey", keyPair.getPrivate(), "world".toCharArray(), new Certificate[] { certificate });
		Path file = dir.resolve("sworld.p12");
		try (OutputStream out = Files.newOutputStream(file)) {
			world.store(out, "world".toCharArray());
		}
		// This makes the HSM provider's key store type available to the JCA; a repeated
		// addProvider of an installed provider is ignored.
		Security.addProvider(new nCipherKM());
		// Preferences are pointed at the temp dir before launch, so preferencesStore writes there.
		// The property is cleared in finally.
		System.setProperty(PreferencesFactory.PROPERTY_FILE, dir.resolve("preferences.xml").toString());

		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		// Without this define the stage sets up no environment for this device.
		builder.ppDefine("thales");
		assertEquals(0, builder.launch());
		try {
			// as the Thales preferences page applies its settings
			ThalesEnvironment.get().setKeyStoreId(file.toString());
			ThalesEnvironment.get().setPassphrase(Secret.hide("world".toCharArray()));
			ThalesEnvironment.get().preferencesStore();
			ThalesEnvironment.get().reinstall();
			// The store holds a single key, so the first certificate listed is the one for
			// "hsmkey".
			IX509PublicKeyCertificate hsmCertificate = (IX509PublicKeyCertificate) ThalesCertificateProvider.get()
					.lookupCertificates(null).next();
			// The signer is chosen by factory id with no args. The test expects it to be
			// dispatched to the device with id "default".
			ISigner signer = SignerTools.getSigner(InstanceSpec.createFromFactory(ISigner.class, ThalesDigestSignerFactory.ID, null));
			assertEquals("default", signer.getDevice().getId());
			byte[] data = "document".getBytes();
			byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE),
					MessageDigest.getInstance("SHA-256").digest(data)).getEncoded();
			SecurityApplicationException refused = assertThrows(SecurityApplicationException.class,
					() -> signer.sign(digestInfo));
			assertTrue(refused.getCause() instanceof LicenseException, String.valueOf(refused.getCause()));

			// A wrong PIN must fail already in authenticate, before any signing.
			RSAThalesSigner wrong = new RSAThalesSigner((ThalesDevice) signer.getDevice(), hsmCertificate);
			wrong.setAuthenticationPin(Secret.hide("wrong".toCharArray()));
			assertThrows(AuthenticationFailed.class, wrong::authenticate);
			// A fresh signer with no PIN set, so the failed attempt above does not carry over.
			RSAThalesSigner direct = new RSAThalesSigner((ThalesDevice) signer.getDevice(), hsmCertificate);
			direct.authenticate();
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(certificate.getPublicKey());
			verifier.update(data);
			// Verifying with the locally generated certificate proves the device signed with
			// keyPair's private key.
			assertTrue(verifier.verify(direct.sign(digestInfo)));
		} finally {
			builder.shutdown();
			System.clearProperty(PreferencesFactory.PROPERTY_FILE);
		}
	}

	/**
	 * After a refresh the device lists the keys of the reloaded key store.
	 */
	@Test
	void refreshListsReloadedKeys(@TempDir Path dir) throws Exception {
		Security.addProvider(new nCipherKM());
		Path file = dir.resolve("sworld.p12");
		// The device is built directly, outside a stage. Its key store id points at a file that
		// storeKeys writes only afterwards.
		ThalesDevice device = new ThalesDevice(new ThalesDeviceProvider(), "default");
		device.setKeyStoreId(file.toString());
		device.setPassphrase(Secret.hide("world".toCharArray()));
		storeKeys(file, "first");
		assertEquals(1, count(device.listPrincipals(null)));
		storeKeys(file, "first", "second");
		// The file now holds two aliases; the second count relies on refresh rereading it.
		device.refresh();
		assertEquals(2, count(device.listPrincipals(null)));
	}

	private static int count(Iterator<?> it) {
		int result = 0;
		// Counting consumes the iterator.
		for (; it.hasNext(); it.next()) {
			result++;
		}
		return result;
	}

	/**
	 * Each call replaces the file with a new store. Every alias gets a fresh key pair and a
	 * self-issued certificate under the password "world".
	 */
	private static void storeKeys(Path file, String... aliases) throws Exception {
		KeyStore world = KeyStore.getInstance("PKCS12");
		world.load(null, null);
		for (String alias : aliases) {
			KeyPair keyPair = TestPki.generateKeyPair();
			world.setKeyEntry(alias, keyPair.getPrivate(), "world".toCharArray(),
					new Certificate[] { TestPki.createCa(alias, keyPair) });
		}
		try (OutputStream out = Files.newOutputStream(file)) {
			world.store(out, "world".toCharArray());
		}
	}
}
