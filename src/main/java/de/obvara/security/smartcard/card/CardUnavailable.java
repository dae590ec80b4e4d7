package de.obvara.security.smartcard.card;

/**
 * TODO.
 */
public class CardUnavailable extends CardException {

	private static final long serialVersionUID = 1L;

	public CardUnavailable() {
		super();
	}

	public CardUnavailable(String message) {
		super(message);
	}

	public CardUnavailable(String message, Throwable cause) {
		super(message, cause);
	}

	public CardUnavailable(Throwable cause) {
		super(cause);
	}
}
