package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * TERMINATE (ISO 7816-9): ends the use of a PIN, key or file.
 */
public interface ICmdTerminate extends ICommand {

	/**
	 * reference names the key whose use is ended.
	 */
	public RequestAPDU createTerminateKey(int reference);

	public RequestAPDU createTerminatePin(int reference);
}
