package de.obvara.security.privatekey;

/**
 * A certificate that knows the provider of its private key.
 */
public interface IPrivateKeyProviderSupport {

	/**
	 * The provider that holds the private key of this certificate.
	 */
	public IPrivateKeyProvider getKeyProvider();
}
