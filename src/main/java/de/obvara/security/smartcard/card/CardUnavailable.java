package de.obvara.security.smartcard.card;

/**
 * The card is (momentarily) not available: removed, or used exclusively by another process.
 */
public class CardUnavailable extends CardException {

	private static final long serialVersionUID = 1L;

	public CardUnavailable() {
		super();
	}

	/**
	 * CardTools.connect retries only on this type; any other CardException ends the attempt at
	 * once.
	 */
	public CardUnavailable(String message) {
		super(message);
	}

	public CardUnavailable(String message, Throwable cause) {
		super(message, cause);
	}
}
