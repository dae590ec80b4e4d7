package de.obvara.security.app.encryption;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * A {@link IEncryptor} knows how to encrypt.
 */
public interface IEncryptor extends ISecurityApplication {

	/**
	 * Argument key under which an encryptor is identified.
	 */
	final static String ARG_ENCRYPTOR_IDENTIFIER = "encryptorIdentifier";

	/**
	 * Perform encryption.
	 * 
	 * @param plainBytes
	 * 
	 * @return {@link IEncryptedData} object
	 * 
	 * @throws EncryptorException
	 */
	public IEncryptedData encrypt(byte[] plainBytes) throws EncryptorException;

	/**
	 * 
	 * @return the encryption certificate.
	 */
	public IX509PublicKeyCertificate getCertificate();

}
