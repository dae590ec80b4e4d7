package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.filter.AttributeCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;

/**
 * Access to the default store filtered by
 * {@link AttributeCertificateFilter#UNIQUE}.
 * 
 */
public class AttributeCertificateProvider {

	private static ICertificateProvider ACTIVE;

	/**
	 * Create a selector to filter the default certificates.
	 * 
	 * @return A certificate filter
	 */
	protected static IX509CertificateFilter createFilter() {
		// Always returns the shared UNIQUE filter instance.
		return AttributeCertificateFilter.UNIQUE;
	}

	/**
	 * The active {@link ICertificateProvider}.
	 * 
	 * @return An instance of {@link ICertificateProvider}.
	 */
	public static ICertificateProvider get() {
		if (ACTIVE == null) {
			// Created once on first access and reused; there is no setter to replace it.
			ACTIVE = new PreselectCertificateProvider(createFilter());
		}
		return ACTIVE;
	}
}
