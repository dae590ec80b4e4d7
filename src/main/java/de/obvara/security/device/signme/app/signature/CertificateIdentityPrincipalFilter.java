/*
 * Accepts a principal only when it exposes an X.509 public key certificate equal to the
 * certificate given at construction, and rejects every other principal. The factory in this
 * package uses it as the filter when a signer certificate is supplied but no explicit principal
 * filter is.
 */
package de.obvara.security.device.signme.app.signature;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;

/**
 * A filter accepting all principals with the certificate argument as public key
 * certificate.
 */
public class CertificateIdentityPrincipalFilter implements IPrincipalFilter {

	private IX509Certificate certificate;

	public CertificateIdentityPrincipalFilter(IX509Certificate certificate) {
		super();
		this.certificate = certificate;
	}

	@Override
	public boolean accept(IPrincipal principal) {
		if (principal instanceof IX509PublicKeyCertificateOwner) {
			IX509PublicKeyCertificate otherCertificate = ((IX509PublicKeyCertificateOwner) principal)
					.getX509PublicKeyCertificate();
			// The stored certificate is the receiver of equals, so the principal's certificate may
			// be null and then yields false under the usual equals contract.
			return getCertificate().equals(otherCertificate);
		}
		return false;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

}
