package de.obvara.cryptoki.api;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A Cryptoki slot; carries attributes of the implementation (for example the card terminal).
 * A slot is "changed" when its token was inserted or removed and C_WaitForSlotEvent has not
 * reported that yet.
 */
public interface ISlot extends IIdBasedObject, IAttributeSupport {

	/**
	 * Close all sessions open on the slot.
	 */
	public void closeAllSessions() throws CryptokiException;

	/**
	 * The PIN the slot is logged in with, null if none.
	 */
	public char[] getLogin();

	/**
	 * True while a token insertion or removal has not yet been reported.
	 */
	public boolean isChanged();

	/**
	 * Cleared when the change is reported, so each change is reported once; set before waking the
	 * waiters.
	 */
	public void setChanged(boolean changed);

}
