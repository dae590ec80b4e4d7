/*
 * Encrypted data that carries the raw key bytes needed to decrypt it, together with the locator,
 * algorithm and optional encoded algorithm parameters.
 */
package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

public class KeyEncryptedData extends EncryptedData implements
		IKeyEncryptedData {

	private byte[] key;

	public KeyEncryptedData(ILocator locator, String algorithm, byte[] key) {
		super(locator, algorithm);
		this.key = key;
	}

	public KeyEncryptedData(ILocator locator, String algorithm, byte[] key,
			byte[] parameters) {
		this(locator, algorithm, key);
		// The parameters may be null, which decrypt handlers read as meaning no algorithm
		// parameters.
		setAlgorithmParameters(parameters);
	}

	@Override
	public byte[] getKey() {
		return key;
	}

}
