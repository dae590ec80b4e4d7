package de.obvara.cryptoki.api;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * An operation active in a session (find, sign, decrypt...).
 */
public interface IOperation extends IAttributeSupport {

	/**
	 * Finish the operation; the session is free for the next one.
	 */
	public void end() throws CryptokiException;

	/**
	 * The PIN given for this operation only (CKU_CONTEXT_SPECIFIC), null if none.
	 */
	public char[] getContextLogin();

	/**
	 * The session this operation runs in.
	 */
	public ISession getSession();

	/**
	 * Stores the CKU_CONTEXT_SPECIFIC PIN that getContextLogin returns for this operation.
	 */
	public void setContextLogin(char[] pin);

}
