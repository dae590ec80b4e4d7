package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;

/**
 * Access to the default store only containing id certificates (certificates
 * with a private key).
 * 
 */
public class IdCertificateProvider {

	private static ICertificateProvider ACTIVE;

	/**
	 * Create a selector to filter the default certificates.
	 * 
	 * @return A certificate filter
	 */
	protected static IX509CertificateFilter createSelector() {
		// The selector only admits certificates that have a private key.
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setHasPrivateKey(true);
		return selector;
	}

	/**
	 * The active {@link ICertificateProvider}.
	 * 
	 * @return An instance of {@link ICertificateProvider}.
	 */
	public static ICertificateProvider get() {
		if (ACTIVE == null) {
			// Created once on first access and shared by all callers afterwards.
			ACTIVE = new PreselectCertificateProvider(createSelector());
		}
		return ACTIVE;
	}
}
