package com.rentatix.security.certstore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.TestKeys;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.provider.BouncyCastleProviderInstaller;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 16: certificates imported into the store are read from keystore files (JKS, PKCS#12) and
 * from certificate files (PEM) as they were written.
 */
class CertificateStoreImplToolsTest {

	@Test
	void readsKeystoreAndPemCertificates() throws Exception {
		X509Certificate certificate = TestKeys.selfSigned("CN=Store Test", TestKeys.rsa());

		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(null, null);
		keyStore.setCertificateEntry("root", certificate);
		ByteArrayOutputStream jks = new ByteArrayOutputStream();
		keyStore.store(jks, "changeit".toCharArray());
		List<IX509Certificate> fromKeystore = CertificateStoreImplTools.readCertificates(jks.toByteArray());
		assertEquals(1, fromKeystore.size());
		assertArrayEquals(certificate.getEncoded(), fromKeystore.get(0).getEncoded());

		String pem = "-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder().encodeToString(certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n";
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
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setCertificateEntry("trusted", certificate);
		ByteArrayOutputStream p12 = new ByteArrayOutputStream();
		keyStore.store(p12, "changeit".toCharArray());

		assertEquals(0, CertificateStoreImplTools.readCertificates(p12.toByteArray()).size());
		List<IX509Certificate> read = CertificateStoreImplTools.readCertificates(p12.toByteArray(),
				"changeit".toCharArray());
		assertEquals(1, read.size());
		assertArrayEquals(certificate.getEncoded(), read.get(0).getEncoded());
		assertThrows(UnrecoverableKeyException.class,
				() -> CertificateStoreImplTools.readCertificates(p12.toByteArray(), "wrong".toCharArray()));
		// as in the stage, BouncyCastle first
		new BouncyCastleProviderInstaller().install();
		assertEquals(1, CertificateStoreImplTools.readCertificates(p12.toByteArray(), "changeit".toCharArray()).size());
		assertThrows(UnrecoverableKeyException.class,
				() -> CertificateStoreImplTools.readCertificates(p12.toByteArray(), "wrong".toCharArray()));
	}
}
