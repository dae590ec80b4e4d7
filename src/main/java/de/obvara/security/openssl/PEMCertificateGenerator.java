/*
 * Wraps one X509Certificate so a BouncyCastle PEM writer can emit it as a CERTIFICATE block; the
 * certificate is encoded anew on each generate call.
 */
package de.obvara.security.openssl;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.io.pem.PemGenerationException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemObjectGenerator;

/**
 * Generates the PEM object ("CERTIFICATE") of a certificate.
 */
public class PEMCertificateGenerator implements PemObjectGenerator {

	private final X509Certificate certificate;

	public PEMCertificateGenerator(X509Certificate certificate) {
		super();
		this.certificate = certificate;
	}

	@Override
	public PemObject generate() throws PemGenerationException {
		try {
			// The PEM body is the certificate's DER encoding, as returned by getEncoded.
			return new PemObject("CERTIFICATE", certificate.getEncoded()); //$NON-NLS-1$
		} catch (CertificateEncodingException e) {
			// Encoding failures are rethrown as the generator's own exception type, keeping the
			// cause and its message.
			throw new PemGenerationException("cannot encode certificate: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}
}
