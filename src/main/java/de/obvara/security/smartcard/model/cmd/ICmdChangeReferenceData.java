package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * CHANGE REFERENCE DATA (INS 24): changes a PIN.
 */
public interface ICmdChangeReferenceData extends ICommand {

	/**
	 * Explicit mode: only the new value is sent (P1 01), the old one was verified before.
	 */
	public RequestAPDU create(int reference, byte[] newData);

	/**
	 * The old and the new value (P1 00).
	 */
	public RequestAPDU create(int reference, byte[] oldData, byte[] newData);

	/**
	 * The card accepts the new value alone after a VERIFY.
	 */
	public boolean isExplicitModeSupported();
}
