/*
 * Encryption calls of a session: encryptInit binds a mechanism and key object, and unlike the
 * digest and sign updates, encryptUpdate returns a byte array.
 */
package de.obvara.cryptoki.api;

import de.obvara.cryptoki.type.Mechanism;

/**
 * C_Encrypt*.
 */
public interface IOperationEncrypt extends IOperation {

	public byte[] encrypt(byte[] data) throws CryptokiException;

	public int encryptComputeLength(byte[] data) throws CryptokiException;

	public byte[] encryptFinal() throws CryptokiException;

	public void encryptInit(Mechanism mechanism, IObject key) throws CryptokiException;

	public byte[] encryptUpdate(byte[] data) throws CryptokiException;

}
