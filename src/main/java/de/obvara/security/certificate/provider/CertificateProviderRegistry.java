package de.obvara.security.certificate.provider;

/**
 * The registry of the application's certificate providers (certificate store, keystores,
 * devices that integrate their certificates). The registry is the global
 * {@link CertificateProvider}.
 */
public class CertificateProviderRegistry {

	private static CompositeCertificateProvider Active;

	/**
	 * The composite is created on first use. After set(null), the next call creates a fresh, empty
	 * composite without the earlier providers.
	 */
	public static synchronized CompositeCertificateProvider get() {
		if (Active == null) {
			Active = new CompositeCertificateProvider();
		}
		return Active;
	}

	public static synchronized void set(CompositeCertificateProvider registry) {
		Active = registry;
	}

	private CertificateProviderRegistry() {
	}
}
