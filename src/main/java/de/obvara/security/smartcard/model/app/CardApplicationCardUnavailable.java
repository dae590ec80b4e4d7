package de.obvara.security.smartcard.model.app;

/**
 * TODO.
 */
public class CardApplicationCardUnavailable extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	public CardApplicationCardUnavailable() {
		super();
	}

	public CardApplicationCardUnavailable(String message) {
		super(message);
	}

	public CardApplicationCardUnavailable(String message, Throwable cause) {
		super(message, cause);
	}

	public CardApplicationCardUnavailable(Throwable cause) {
		super(cause);
	}
}
