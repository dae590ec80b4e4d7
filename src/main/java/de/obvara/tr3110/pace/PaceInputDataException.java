package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The PACE input data were rejected (return codes 0xD0xxxxxx of the terminal's PACE function).
 */
public class PaceInputDataException extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the raw int, so codes with the high bit set are negative here.
	 */
	private final int returnCode;

	public PaceInputDataException(int returnCode) {
		// toHexString prints the unsigned two's complement without leading zeros, for example
		// 0xD0000005 gives "0xd0000005".
		super("PACE input data error, 0x" + Integer.toHexString(returnCode)); //$NON-NLS-1$
		this.returnCode = returnCode;
	}

	public int getReturnCode() {
		return returnCode;
	}
}
