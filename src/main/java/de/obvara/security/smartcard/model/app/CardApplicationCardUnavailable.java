package de.obvara.security.smartcard.model.app;

/**
 * The card is not available (removed or used exclusively elsewhere).
 */
public class CardApplicationCardUnavailable extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	public CardApplicationCardUnavailable() {
		super();
	}

	public CardApplicationCardUnavailable(String message) {
		super(message);
	}

	/**
	 * The cause is kept so the card failure behind the unavailability stays visible.
	 */
	public CardApplicationCardUnavailable(String message, Throwable cause) {
		super(message, cause);
	}
}
