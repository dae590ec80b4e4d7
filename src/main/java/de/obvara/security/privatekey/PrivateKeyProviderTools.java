package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * Utility methods for {@link IPrivateKeyProvider} handling
 * 
 */
public class PrivateKeyProviderTools {

	/**
	 * Get the {@link IPrivateKeyProvider} for the given certificate.
	 * <p>
	 * If neither the certificate itself nor its certificate provider supply a
	 * key provider holding the private key, the global
	 * {@link PrivateKeyProvider}.get() is asked. <code>null</code> is returned
	 * if none of them has a private key for the certificate.
	 * 
	 * @param certificate
	 * 
	 * @return The {@link IPrivateKeyProvider} for the given certificate.
	 */
	public static IPrivateKeyProvider getKeyProvider(
			IX509PublicKeyCertificate certificate) {
		if (certificate == null) {
			return null;
		}
		IPrivateKeyProvider provider = null;
		// Lookup order: the certificate's own provider, then its certificate provider, then the
		// global one. Each later step runs only if the earlier candidate is missing or lacks the
		// key.
		if (certificate instanceof IPrivateKeyProviderSupport) {
			provider = ((IPrivateKeyProviderSupport) certificate)
					.getKeyProvider();
		}

		if (provider == null || !provider.hasPrivateKey(certificate)) {
			if (certificate.getCertificateProvider() instanceof IPrivateKeyProvider) {
				provider = (IPrivateKeyProvider) certificate
						.getCertificateProvider();
			}
		}

		// A certificate provider that lacks the key is replaced here; lookupKeyProvider returns
		// null rather than a provider without the key.
		if (provider == null || !provider.hasPrivateKey(certificate)) {
			provider = lookupKeyProvider(certificate);
		}

		// Reaching here, provider is either null or one that reported hasPrivateKey true.
		if (provider == null) {
			return null;
		}
		return provider;
	}

	protected static IPrivateKeyProvider lookupKeyProvider(
			IX509PublicKeyCertificate certificate) {
		return lookupKeyProvider(certificate, PrivateKeyProvider.get());
	}

	protected static IPrivateKeyProvider lookupKeyProvider(
			IX509PublicKeyCertificate certificate,
			IPrivateKeyProvider provider) {
		// The provider passed in must not be null; PrivateKeyProvider.get() never returns null.
		if (provider.hasPrivateKey(certificate)) {
			return provider;
		} else {
			return null;
		}

	}

}
