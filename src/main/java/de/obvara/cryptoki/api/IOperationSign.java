/*
 * Signing calls of a session: signInit binds a mechanism and key object, then data goes to sign at
 * once or through signUpdate and signFinal.
 */
package de.obvara.cryptoki.api;

import de.obvara.cryptoki.type.Mechanism;

/**
 * C_Sign*.
 */
public interface IOperationSign extends IOperation {

	public byte[] sign(byte[] data) throws CryptokiException;

	public int signComputeLength(byte[] data) throws CryptokiException;

	public byte[] signFinal() throws CryptokiException;

	public void signInit(Mechanism mechanism, IObject key) throws CryptokiException;

	public void signUpdate(byte[] data) throws CryptokiException;

}
