package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorIdentity;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Iterator;

/**
 * Support methods to find a certificate in a central or the default
 * {@link CertificateProvider}.
 * 
 */
public class StandardCertificateProviderTools {

	/**
	 * Lookup a certificate in a certificate store if it can be found by
	 * standard search criteria.
	 * 
	 * @param certificateProvider
	 *            The store to search certificates
	 * @param cert
	 *            The certificate to look for
	 * 
	 * @return a certificate if it could be found
	 */
	public static IX509Certificate lookupStoredCertificate(
			ICertificateProvider certificateProvider, IX509Certificate cert) {
		// Matches by certificate identity and returns the first hit, which may be the stored
		// instance rather than the one passed in.
		Iterator it = certificateProvider
				.lookupCertificates(new X509CertificateSelectorIdentity(cert));
		if (it.hasNext()) {
			return (IX509Certificate) it.next();
		} else {
			// Null means no identity match was found in the given provider.
			return null;
		}
	}

	/**
	 * Lookup a certificate in the system provider store using the standard
	 * search criteria.
	 * 
	 * @param cert
	 *            The certificate to look for
	 * 
	 * @return a certificate if it could be found
	 */
	public static IX509Certificate lookupStoredCertificate(
			IX509Certificate cert) {
		// Searches the current default provider with no preselection applied.
		return lookupStoredCertificate(CertificateProvider.get(), cert);
	}
}
