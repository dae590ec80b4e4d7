package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

/**
 * The result of a decryption.
 */
public interface IDecryptedData {

	/**
	 * Points to the content produced by the decryption.
	 */
	public ILocator getLocator();

}
