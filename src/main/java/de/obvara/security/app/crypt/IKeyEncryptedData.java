package de.obvara.security.app.crypt;

/**
 * Data encrypted with a (symmetric) key that is handed along.
 */
public interface IKeyEncryptedData extends IEncryptedData {

	/**
	 * The key handed along with the data, as raw bytes.
	 */
	public byte[] getKey();

}
