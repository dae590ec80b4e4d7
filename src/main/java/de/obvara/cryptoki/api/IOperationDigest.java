/*
 * Digest calls of a session: digestInit takes only a mechanism and no key, then data is hashed at
 * once or through digestUpdate and digestFinal.
 */
package de.obvara.cryptoki.api;

import de.obvara.cryptoki.type.Mechanism;

/**
 * C_Digest*.
 */
public interface IOperationDigest extends IOperation {

	public byte[] digest(byte[] data) throws CryptokiException;

	public int digestComputeLength(byte[] data) throws CryptokiException;

	public byte[] digestFinal() throws CryptokiException;

	public void digestInit(Mechanism mechanism) throws CryptokiException;

	public void digestUpdate(byte[] data) throws CryptokiException;

}
