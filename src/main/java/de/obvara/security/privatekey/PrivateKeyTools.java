package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * Utility methods for private key handling
 * 
 * 
 */
public class PrivateKeyTools {

	/**
	 * Return the private key for the given certificate.
	 * 
	 * @param certificate
	 *            The certificate to be used.
	 * @param passwordProvider
	 *            A {@link IPasswordProvider} to use as a password source.
	 * @return The private key.
	 * @throws IOException
	 * 
	 */
	public static PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			IPasswordProvider passwordProvider) throws UnrecoverableKeyException,
			IOException {
		IPrivateKeyProvider provider = PrivateKeyProviderTools
				.getKeyProvider(certificate);
		// Null means no provider claims a key, which callers see the same as the provider
		// returning null.
		if (provider == null) {
			return null;
		}

		return provider.getPrivateKey(certificate, passwordProvider);
	}

	/**
	 * @param certificate
	 * 
	 * @return True in case the certificate is directly associated with a
	 *         private key.
	 * 
	 */
	public static boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		IPrivateKeyProvider provider = PrivateKeyProviderTools
				.getKeyProvider(certificate);
		// True only if some provider in the lookup chain reports having the key; the key is not
		// actually loaded, so no password is asked.
		return (provider != null);
	}

	/**
	 * Evaluates whether private key access of an arbitrary certificate is
	 * protected with a password.
	 * 
	 * @param certificate
	 * 
	 * @return
	 * 
	 */
	public static boolean isPrivateKeyPasswordProtected(
			IX509PublicKeyCertificate certificate) {
		IPrivateKeyProvider provider = PrivateKeyProviderTools
				.getKeyProvider(certificate);
		// Without any provider there is nothing to unlock, so no password is needed.
		if (provider == null) {
			return false;
		}
		// Providers that cannot tell are assumed to need a password, so callers ask for one rather
		// than fail on a missing password.
		if (provider instanceof IPasswordProtectionSupport) {
			return ((IPasswordProtectionSupport) provider)
					.isPrivateKeyPasswordProtected(certificate);
		}
		// answer "yes" - most likely this private key is already protected with
		// a password.
		return true;
	}

}
