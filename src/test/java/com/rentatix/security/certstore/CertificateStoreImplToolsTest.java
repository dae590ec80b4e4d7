/*
 * Four tests of the certificate store tools. Two build in-memory keystores with a self-signed test
 * certificate and check that readCertificates returns the same encoded certificate from JKS, from
 * PEM text and from a password-protected PKCS#12. The PKCS#12 reads are repeated after the
 * BouncyCastle provider is installed. One saves a group holding one certificate node to an XML
 * file and loads it back. The last launches the stage headless, imports a PKCS#12 with a key and
 * two-certificate chain through the importer wizard's finish, and checks the group's node types
 * and that a keystore digest signer can be created for the key's subject.
 */
package com.rentatix.security.certstore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.certstore.certs.CertificateImporterWizard;
import com.rentatix.security.certstore.storage.file.CertificateGroupLibraryTools;
import com.rentatix.security.certstore.storage.file.CertificateGroupNode;
import com.rentatix.security.certstore.storage.file.CertificateNode;
import com.rentatix.security.device.keystore.signing.KeyStoreDigestSignerFactory;

import de.obvara.security.TestKeys;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.functor.Args;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Certificates imported into the store are read from keystore files (JKS, PKCS#12) and
 * from certificate files (PEM) as they were written.
 */
class CertificateStoreImplToolsTest {

	@Test
	void readsKeystoreAndPemCertificates() throws Exception {
		X509Certificate certificate = TestKeys.selfSigned("CN=Store Test", TestKeys.rsa());

		KeyStore keyStore = KeyStore.getInstance("JKS");
		// load(null, null) initialises an empty keystore; without it, setting an entry throws
		// KeyStoreException.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("root", certificate);
		ByteArrayOutputStream jks = new ByteArrayOutputStream();
		// The JKS certificate entry is stored unencrypted, so the read without a password below
		// still finds it.
		keyStore.store(jks, "changeit".toCharArray());
		List<IX509Certificate> fromKeystore = CertificateStoreImplTools.readCertificates(jks.toByteArray());
		assertEquals(1, fromKeystore.size());
		assertArrayEquals(certificate.getEncoded(), fromKeystore.get(0).getEncoded());

		String pem = "-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder().encodeToString(certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n";
		// The same method reads both inputs, so it has to tell the formats apart from the bytes
		// alone.
		List<IX509Certificate> fromPem = CertificateStoreImplTools.readCertificates(pem.getBytes(StandardCharsets.US_ASCII));
		assertEquals(1, fromPem.size());
		assertArrayEquals(certificate.getEncoded(), fromPem.get(0).getEncoded());
	}

	/**
	 * A PKCS#12 as keytool writes it keeps its certificates encrypted with the store password: read
	 * with that password, not without; a wrong password is reported as such.
	 */
	@Test
	void readsPasswordProtectedPkcs12() throws Exception {
		X509Certificate certificate = TestKeys.selfSigned("CN=Store Test", TestKeys.rsa());
		// The SUN provider is named so the JDK's own PKCS#12 writer is used, which encrypts the
		// certificates with the store password.
		KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
		keyStore.load(null, null);
		keyStore.setCertificateEntry("trusted", certificate);
		ByteArrayOutputStream p12 = new ByteArrayOutputStream();
		keyStore.store(p12, "changeit".toCharArray());

		// Without the password the encrypted certificates cannot be read, and the result is an
		// empty list rather than an exception.
		assertEquals(0, CertificateStoreImplTools.readCertificates(p12.toByteArray()).size());
		List<IX509Certificate> read = CertificateStoreImplTools.readCertificates(p12.toByteArray(),
				"changeit".toCharArray());
		assertEquals(1, read.size());
		assertArrayEquals(certificate.getEncoded(), read.get(0).getEncoded());
		// A wrong password has to fail with UnrecoverableKeyException instead of yielding an empty
		// list.
		assertThrows(UnrecoverableKeyException.class,
				() -> CertificateStoreImplTools.readCertificates(p12.toByteArray(), "wrong".toCharArray()));
		// as in the stage, BouncyCastle first
		new BouncyCastleProviderInstaller().install();
		// The same two reads are repeated so that they must hold also with BouncyCastle installed.
		assertEquals(1, CertificateStoreImplTools.readCertificates(p12.toByteArray(), "changeit".toCharArray()).size());
		assertThrows(UnrecoverableKeyException.class,
				() -> CertificateStoreImplTools.readCertificates(p12.toByteArray(), "wrong".toCharArray()));
	}

	/**
	 * A group library saved to its file is read back with its groups and certificates.
	 */
	@Test
	void savedGroupLibraryIsReadBack(@TempDir Path dir) throws Exception {
		// The unnamed root stands for the library; the test compares only what lies below it after
		// the round trip.
		CertificateGroupNode library = new CertificateGroupNode();
		CertificateGroupNode partners = new CertificateGroupNode();
		partners.setName("Partners");
		CertificateNode certificate = new CertificateNode();
		certificate.setName("Partner CA");
		certificate.setAlias("alias1");
		partners.addChild(certificate);
		library.addChild(partners);
		File file = dir.resolve("library.xml").toFile();
		// Save and load go through the same file, so the loaded tree must match the structure
		// built above.
		CertificateGroupLibraryTools.saveCustomLibrary(library, file);

		CertificateGroupNode read = CertificateGroupLibraryTools.loadCustomLibrary(file);
		assertNotNull(read);
		assertEquals(1, read.getChildren().size());
		CertificateGroupNode group = (CertificateGroupNode) read.getChildren().get(0);
		assertEquals("Partners", group.getName());
		assertEquals(1, group.getChildren().size());
		assertEquals("Partner CA", group.getChildren().get(0).getName());
		assertEquals("alias1", ((CertificateNode) group.getChildren().get(0)).getAlias());
	}

	/**
	 * Import of a PKCS#12 with its password (the wizard's finish) stores the key
	 * entry as an ID with its chain and the chain's CA as a certificate, so the keystore digest
	 * signer finds the key by the subject of its certificate.
	 */
	@Test
	void importedKeyIsAnIDOfTheKeystoreSigner(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
		try {
			KeyPair caPair = TestKeys.rsa();
			// The CA certificate names itself as issuer and is signed with its own key; the leaf
			// below is issued by it with the CA key, so the two form a chain.
			X509Certificate ca = TestKeys.certificate("CN=Import CA", caPair.getPublic(), "CN=Import CA",
					caPair.getPrivate(), 1, true);
			KeyPair pair = TestKeys.rsa();
			X509Certificate leaf = TestKeys.certificate("CN=Import Key", pair.getPublic(), "CN=Import CA",
					caPair.getPrivate(), 2, false);
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(null, null);
			// The chain is given leaf first and CA second, the order KeyStore.setKeyEntry expects
			// for a key's certificate chain.
			keyStore.setKeyEntry("key", pair.getPrivate(), "secret".toCharArray(), new Certificate[] { leaf, ca });
			Path p12 = dir.resolve("key.p12");
			try (OutputStream out = Files.newOutputStream(p12)) {
				keyStore.store(out, "secret".toCharArray());
			}
			// The group comes from the running stage's certificate library, so the container must
			// be launched before this call.
			IMutableCertificateContainerNode group = CertificateStoreImplTools.getOrCreateGroup(
					CertificateStoreEnvironment.get().getCertificateLibrary(), "Keys");
			// Makes sure an SWT display exists on this thread before the wizard is constructed.
			Display.getDefault();
			assertTrue(new CertificateImporterWizard(null, Args.createNamed("file", p12.toString(), "password",
					"secret", "destinationNode", group)).performFinish());

			List<Integer> types = new ArrayList<Integer>();
			for (ICertificateNode node : group.getChildren()) {
				types.add(((IX509CertificateNode) node).getType());
			}
			// Exactly two nodes in this order: the key entry stored as an ID, then the CA
			// certificate; the leaf is carried only in the ID's chain.
			assertEquals(List.of(IX509CertificateNode.TYPE_KEY, IX509CertificateNode.TYPE_CERTIFICATE), types);
			// The "subject:" identifier selects the key by the subject of its certificate,
			// together with the key password used at import.
			assertNotNull(new KeyStoreDigestSignerFactory().createInstance(Args.createNamed("signerIdentifier",
					"subject:CN=Import Key", "signerPassword", "secret")));
		} finally {
			builder.shutdown();
		}
	}
}
