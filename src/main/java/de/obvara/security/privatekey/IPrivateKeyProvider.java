package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * Instances provide access to private keys
 */
public interface IPrivateKeyProvider {

	/**
	 * Return the key for the given certificate.
	 * 
	 * @param certificate
	 *            The certificate to find key for.
	 * @param passwordProvider
	 *            A password provider for a password protected private key.
	 * @return The private key or null.
	 * @throws UnrecoverableKeyException
	 *             if the key can not be recovered.
	 * @throws IOException 
	 * 
	 */
	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			IPasswordProvider passwordProvider) throws UnrecoverableKeyException, IOException;

	/**
	 * The name of the provider to use with {@link Cipher} instances.
	 * 
	 * @return The provider name.
	 */
	public String getProviderName();

	/**
	 * Return <code>true</code> in case this instance has a private key for the
	 * certificate.
	 * 
	 * @param certificate
	 *            The certificate to find key for.
	 * 
	 * @return Return <code>true</code> in case this instance has a private key
	 *         for the certificate.
	 */
	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate);
}
