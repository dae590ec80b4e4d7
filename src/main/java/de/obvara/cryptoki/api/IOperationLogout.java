/*
 * Logout call: it takes no arguments and returns nothing.
 */
package de.obvara.cryptoki.api;

/**
 * C_Logout.
 */
public interface IOperationLogout extends IOperation {

	public void logout() throws CryptokiException;

}
