package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;

/**
 * Access to the default store only containing certificates a trust entry
 * for qualified digital signatures (used to check validity of other
 * certificates).
 * 
 */
public class TrustedQESCertificateProvider {

	private static ICertificateProvider ACTIVE;

	/**
	 * Create a selector to filter the default certificates.
	 * 
	 * @return A certificate filter
	 */
	protected static IX509CertificateFilter createSelector() {
		X509CertificateSelector selector = new X509CertificateSelector();
		// A certificate must both be trusted and be trusted for the qualified digital signature
		// application.
		selector.setTrusted(true);
		selector.setTrustedApplication("qualifieddigitalsignature");
		return selector;
	}

	/**
	 * The active {@link ICertificateProvider}.
	 * 
	 * @return An instance of {@link ICertificateProvider}.
	 */
	public static ICertificateProvider get() {
		if (ACTIVE == null) {
			// Created once on first access and reused by all later callers.
			ACTIVE = new PreselectCertificateProvider(createSelector());
		}
		return ACTIVE;
	}
}
