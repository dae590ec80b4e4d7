package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;

/**
 * Access to the default store only containing certificates a trust entry
 * (used to check validity of other certificates).
 * 
 */
public class TrustedCertificateProvider {

	private static ICertificateProvider ACTIVE;

	/**
	 * Create a selector to filter the default certificates.
	 * 
	 * @return A certificate filter
	 */
	protected static IX509CertificateFilter createSelector() {
		// The selector only admits certificates marked as trusted.
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setTrusted(true);
		return selector;
	}

	/**
	 * The active {@link ICertificateProvider}.
	 * 
	 * @return An instance of {@link ICertificateProvider}.
	 */
	public static ICertificateProvider get() {
		if (ACTIVE == null) {
			// Created once on first access and shared afterwards; the base provider is resolved
			// only when first used.
			ACTIVE = new PreselectCertificateProvider(createSelector());
		}
		return ACTIVE;
	}
}
