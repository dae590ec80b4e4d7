package de.obvara.security.smartcard.model.app;

/**
 * TODO.
 */
public class CardApplicationNotSupported extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	public CardApplicationNotSupported() {
		super();
	}

	public CardApplicationNotSupported(String message) {
		super(message);
	}

	public CardApplicationNotSupported(String message, Throwable cause) {
		super(message, cause);
	}

	public CardApplicationNotSupported(Throwable cause) {
		super(cause);
	}
}
