/*
 * Builds a certificates-only CMS SignedData (a .p7b bag) with Bouncy Castle and loads it through
 * the provider's "PKCS#7" KeyStore type. The first test checks that each bundled certificate
 * becomes a certificate entry with no key. It also checks that the store finds the alias again
 * from the certificate. The second test checks that a bag without certificates fails to load with
 * IOException.
 */
package de.obvara.security.method.pkcs7.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.TestKeys;
import de.obvara.security.provider.ObvaraProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.junit.jupiter.api.Test;

/**
 * A .p7b certificate bag loads as a read-only keystore of certificate entries.
 */
class PKCS7KeyStoreSpiTest {

	@Test
	void p7bLoadsAsKeyStore() throws Exception {
		KeyPair caPair = TestKeys.rsa();
		KeyPair userPair = TestKeys.rsa();
		X509Certificate ca = TestKeys.certificate("CN=CA", caPair.getPublic(), "CN=CA", caPair.getPrivate(), 1, true);
		X509Certificate user = TestKeys.certificate("CN=User", userPair.getPublic(), "CN=CA", caPair.getPrivate(), 2,
				false);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addCertificates(new JcaCertStore(Arrays.asList(ca, user)));
		// With no signer added and empty content, the generated SignedData carries only the two
		// certificates, which is the shape of a .p7b file.
		byte[] p7b = generator.generate(new CMSProcessableByteArray(new byte[0])).getEncoded();

		KeyStore keyStore = KeyStore.getInstance("PKCS#7", new ObvaraProvider());
		// A null password is passed, since the bag holds no keys to unlock.
		keyStore.load(new ByteArrayInputStream(p7b), null);

		assertEquals(2, keyStore.size());
		Set<Object> certificates = new HashSet<>();
		for (String alias : Collections.list(keyStore.aliases())) {
			assertTrue(keyStore.isCertificateEntry(alias));
			assertFalse(keyStore.isKeyEntry(alias));
			certificates.add(keyStore.getCertificate(alias));
		}
		// Comparing as sets leaves alias names and their order open; only the certificates
		// themselves must match.
		assertEquals(new HashSet<>(Arrays.asList(ca, user)), certificates);
		// getCertificateAlias must map a stored certificate back to the alias it sits under.
		assertEquals(user, keyStore.getCertificate(keyStore.getCertificateAlias(user)));
	}

	@Test
	void bagWithoutCertificatesIsRejected() throws Exception {
		byte[] empty = new CMSSignedDataGenerator().generate(new CMSProcessableByteArray(new byte[0])).getEncoded();
		KeyStore keyStore = KeyStore.getInstance("PKCS#7", new ObvaraProvider());
		assertThrows(IOException.class, () -> keyStore.load(new ByteArrayInputStream(empty), null));
	}
}
