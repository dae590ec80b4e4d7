package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

/**
 * Encrypted data with the algorithm (OID) and the encoded algorithm parameters
 * it was encrypted with.
 */
public interface IEncryptedData {

	/**
	 * The OID of the encryption algorithm the parameters belong to.
	 */
	public String getAlgorithmOID();

	/**
	 * @return The DER encoded algorithm parameters or <code>null</code>.
	 */
	public byte[] getAlgorithmParameters();

	public ILocator getLocator();

}
