package de.obvara.security.smartcard.model.app;

/**
 * The card answered with a status word reporting an error.
 */
public class CardStatusCodeException extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	private final int sw1;

	private final int sw2;

	public CardStatusCodeException(int sw1, int sw2) {
		this(sw1, sw2, null);
	}

	public CardStatusCodeException(int sw1, int sw2, String message) {
		// The message opens with the status word in hex, e.g. sw1 0x6A and sw2 0x82 give "6A82",
		// then a space and the text if any.
		super(String.format("%02X%02X", sw1 & 0xff, sw2 & 0xff) //$NON-NLS-1$
				+ (message == null ? "" : " " + message)); //$NON-NLS-1$ //$NON-NLS-2$
		// Only the low byte of each argument is kept, so getSw() always lies in 0..0xFFFF.
		this.sw1 = sw1 & 0xff;
		this.sw2 = sw2 & 0xff;
	}

	/**
	 * The status word SW1 SW2 as one number.
	 */
	public int getSw() {
		return (sw1 << 8) | sw2;
	}

	public int getSw1() {
		return sw1;
	}

	public int getSw2() {
		return sw2;
	}
}
