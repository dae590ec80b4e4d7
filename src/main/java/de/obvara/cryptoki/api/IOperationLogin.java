/*
 * Login call: userType takes an ISession CKU_* value, the PIN is a char array.
 */
package de.obvara.cryptoki.api;

/**
 * C_Login.
 */
public interface IOperationLogin extends IOperation {

	public void login(int userType, char[] pin) throws CryptokiException;

}
