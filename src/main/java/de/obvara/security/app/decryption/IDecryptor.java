package de.obvara.security.app.decryption;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509Certificate;

/**
 * A security application decrypting data with the private key of its
 * certificate.
 */
public interface IDecryptor extends ISecurityApplication {

	/**
	 * The name under which an identifier for the decryptor is passed as an argument.
	 */
	public static final String ARG_DECRYPTOR_IDENTIFIER = "decryptorIdentifier"; //$NON-NLS-1$

	public IDecryptedData decrypt(IEncryptedData encryptedData)
			throws SecurityApplicationException;

	/**
	 * The certificate whose private key this decryptor uses.
	 */
	public IX509Certificate getCertificate();

}
