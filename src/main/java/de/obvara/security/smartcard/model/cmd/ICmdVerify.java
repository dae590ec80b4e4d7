package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * VERIFY (INS 20).
 */
public interface ICmdVerify extends ICommand {

	/**
	 * Without data: asks the PIN's state (retries left).
	 */
	public RequestAPDU create(int reference);

	/**
	 * Sends data as the PIN value to check against the reference.
	 */
	public RequestAPDU create(int reference, byte[] data);
}
