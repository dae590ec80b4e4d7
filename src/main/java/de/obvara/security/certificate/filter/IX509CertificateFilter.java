package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;

/**
 * Decides whether a certificate is accepted, for example when a certificate provider is
 * searched.
 */
public interface IX509CertificateFilter {

	/**
	 * true keeps targetCertificate. X509CertificateSelector rejects null, and
	 * CertificateUsageFilter rejects anything that is not a public key certificate.
	 */
	public boolean accept(IX509Certificate targetCertificate);

	/**
	 * true if the filter asks for certificates with the non-repudiation key usage.
	 */
	public boolean isX509NonRepudiation();
}
