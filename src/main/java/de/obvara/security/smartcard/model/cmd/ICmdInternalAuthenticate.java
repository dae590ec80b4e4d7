package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * INTERNAL AUTHENTICATE (INS 88).
 */
public interface ICmdInternalAuthenticate extends ICommand {

	/**
	 * The card's cryptogram over <code>data</code>, <code>le</code> bytes expected.
	 */
	public RequestAPDU create(byte[] data, int le);
}
