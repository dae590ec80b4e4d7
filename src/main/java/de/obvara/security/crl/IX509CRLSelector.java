package de.obvara.security.crl;

import de.obvara.security.certificate.IX509Certificate;

import java.util.Collection;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * Criteria to look up CRLs: the issuers, the certificate to be checked and the time the CRL
 * must cover. A criterion that is null is not checked.
 */
public interface IX509CRLSelector {

	/**
	 * The certificate whose revocation status is looked up, not an issuer of the CRL.
	 */
	public IX509Certificate getCertificateChecking();

	public Date getDateAndTime();

	public Collection<X500Principal> getIssuers();
}
