package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * RESET RETRY COUNTER (INS 2C): unblocks a PIN.
 */
public interface ICmdResetRetryCounter extends ICommand {

	/**
	 * Reset without data (P1 03).
	 */
	public RequestAPDU create(int reference);

	/**
	 * Resetting code and new value (P1 00).
	 */
	public RequestAPDU create(int reference, byte[] resettingCode, byte[] newData);

	/**
	 * New value only (P1 02).
	 */
	public RequestAPDU createWithNewReferenceData(int reference, byte[] newData);

	/**
	 * Resetting code only (P1 01).
	 */
	public RequestAPDU createWithResettingCode(int reference, byte[] resettingCode);
}
