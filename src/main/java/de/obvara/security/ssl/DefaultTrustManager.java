package de.obvara.security.ssl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.validation.IVSCertificate;

import java.security.cert.CertificateException;

/**
 * A {@link CommonTrustManager} that accepts a certificate chain only if its
 * validation result is valid.
 * <p>
 * The trust manager does <b>not</b> verify the host name.
 * 
 */
public class DefaultTrustManager extends CommonTrustManager {

	@Override
	protected void acceptCertificate(
			IX509PublicKeyCertificate[] certificateChain,
			IVSCertificate certificate) throws CertificateException {
		// A null validation result causes a NullPointerException here rather than a
		// CertificateException.
		if (!certificate.isValid())
			throw new CertificateException("certificate not trusted");
	}

}
