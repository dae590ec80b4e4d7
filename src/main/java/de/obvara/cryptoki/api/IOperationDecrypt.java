package de.obvara.cryptoki.api;

import de.obvara.cryptoki.type.Mechanism;

/**
 * C_Decrypt*.
 */
public interface IOperationDecrypt extends IOperation {

	/**
	 * Single-part decryption of the whole input; CommonCryptoki ends the operation afterwards
	 * unless the buffer was too small.
	 */
	public byte[] decrypt(byte[] data) throws CryptokiException;

	/**
	 * The length of the plain text for <code>encrypted</code>, without decrypting.
	 */
	public int decryptComputeLength(byte[] encrypted) throws CryptokiException;

	/**
	 * Returns the plain text for the parts given to decryptUpdate.
	 */
	public byte[] decryptFinal() throws CryptokiException;

	/**
	 * Must run before any other call of this operation.
	 */
	public void decryptInit(Mechanism mechanism, IObject key) throws CryptokiException;

	/**
	 * Gives no output; the plain text comes from decryptFinal.
	 */
	public void decryptUpdate(byte[] data) throws CryptokiException;

}
