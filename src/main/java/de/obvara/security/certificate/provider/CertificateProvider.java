package de.obvara.security.certificate.provider;

/**
 * Access to the global certificate provider: all certificates the application knows. Unless set
 * otherwise, this is the {@link CertificateProviderRegistry}.
 */
public class CertificateProvider {

	private static ICertificateProvider Active;

	/**
	 * Unless a provider is set, the registry is fetched on every call, so replacing the registry
	 * takes effect at once. set(null) restores this fallback.
	 */
	public static synchronized ICertificateProvider get() {
		if (Active == null) {
			return CertificateProviderRegistry.get();
		}
		return Active;
	}

	public static synchronized void set(ICertificateProvider provider) {
		Active = provider;
	}

	private CertificateProvider() {
	}
}
