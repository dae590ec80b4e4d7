/*
 * Verification calls: verifyInit binds a mechanism and key, and both verify and verifyFinal return
 * the outcome as an int, with the signature given last.
 */
package de.obvara.cryptoki.api;

import de.obvara.cryptoki.type.Mechanism;

/**
 * C_Verify*; results are CKR_* values.
 */
public interface IOperationVerify extends IOperation {

	public int verify(byte[] data, byte[] signature) throws CryptokiException;

	public int verifyFinal(byte[] signature) throws CryptokiException;

	public void verifyInit(Mechanism mechanism, IObject key) throws CryptokiException;

	public void verifyUpdate(byte[] data) throws CryptokiException;

}
