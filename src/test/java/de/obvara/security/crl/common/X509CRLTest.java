/*
 * Builds and signs a CRL with the library's builder for a CA key, listing serial 42 as revoked one
 * hour back, and wraps its ASN.1 structure in X509CRL. The certificates checked are dynamic
 * proxies that answer only serial number and issuer, so the revocation checks pass only if the CRL
 * reads nothing else from a certificate. Last, the CRL's conversion to the JDK class must verify
 * with the CA's public key.
 */
package de.obvara.security.crl.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.TestKeys;
import de.obvara.security.certificate.IX509Certificate;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * Revocation checks against a CRL, as the CRL service of the certificate path validation makes
 * them.
 */
class X509CRLTest {

	private static IX509Certificate certificate(BigInteger serial, X500Principal issuer) {
		// Any other method throws UnsupportedOperationException, so the test fails if isRevoked or
		// getRevokedCertificate calls anything beyond these two members.
		return (IX509Certificate) Proxy.newProxyInstance(X509CRLTest.class.getClassLoader(),
				new Class<?>[] { IX509Certificate.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getSerialNumber":
						return serial;
					case "getIssuerX500Principal":
						return issuer;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@Test
	void revokedAndGoodCertificates() throws Exception {
		KeyPair caKey = TestKeys.rsa();
		X500Name caName = new X500Name("CN=Test CA,O=Example,C=DE");
		Date now = new Date();
		// One hour before now; compared below with the revocation date read back.
		Date revoked = new Date(now.getTime() - 3600_000L);
		X509v2CRLBuilder builder = new X509v2CRLBuilder(caName, now);
		// One day after now; assertNotNull below reads it back.
		builder.setNextUpdate(new Date(now.getTime() + 86400_000L));
		builder.addCRLEntry(BigInteger.valueOf(42), revoked, CRLReason.keyCompromise);
		X509CRLHolder holder = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate()));

		X509CRL crl = new X509CRL(holder.toASN1Structure());
		// Built from the encoding of the same name, so equality with the CRL's issuer compares the
		// same encoded form.
		X500Principal issuer = new X500Principal(caName.getEncoded());
		assertEquals(issuer, crl.getIssuerX500Principal());
		assertNotNull(crl.getNextUpdate());
		assertTrue(crl.isRevoked(certificate(BigInteger.valueOf(42), issuer)));
		// Compared in whole seconds, because the CRL time encoding keeps no milliseconds, so
		// 3600000 ms before now matches only after dividing by 1000.
		assertEquals(revoked.getTime() / 1000,
				crl.getRevokedCertificate(certificate(BigInteger.valueOf(42), issuer)).getRevocationDate().getTime() / 1000);
		// Serial 43 has the same issuer but is not listed, so it counts as not revoked.
		assertFalse(crl.isRevoked(certificate(BigInteger.valueOf(43), issuer)));
		// the encoding verifies with the CA key through the JDK
		crl.toJavaCRL().verify(caKey.getPublic());
	}
}
