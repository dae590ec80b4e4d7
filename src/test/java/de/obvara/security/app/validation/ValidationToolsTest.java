/*
 * Wraps a self-signed certificate made from a fresh RSA pair and asks ValidationTools for its
 * path. With no other certificate known, the path is expected to hold only that certificate.
 */
package de.obvara.security.app.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.TestKeys;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;

import java.security.KeyPair;

import org.junit.jupiter.api.Test;

/**
 * The certificate path a signer builds for its certificate, with no validation context
 * factory installed.
 */
class ValidationToolsTest {

	@Test
	void certificatePathWithoutInstalledFactory() throws Exception {
		TestKeys.installSecurityInstrument();
		KeyPair keys = TestKeys.rsa();
		IX509Certificate certificate = CertificateTools.wrapJDKCert(TestKeys.selfSigned("CN=Signer", keys));
		IX509Certificate[] path = ValidationTools.getCertificatePath(certificate);
		assertEquals(1, path.length);
		// The single element is the input certificate itself, so no issuer was added.
		assertEquals(certificate, path[0]);
	}
}
