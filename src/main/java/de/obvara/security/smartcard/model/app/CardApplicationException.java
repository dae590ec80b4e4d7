package de.obvara.security.smartcard.model.app;

/**
 * TODO.
 */
public class CardApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CardApplicationException() {
		super();
	}

	public CardApplicationException(String message) {
		super(message);
	}

	public CardApplicationException(String message, Throwable cause) {
		super(message, cause);
	}

	public CardApplicationException(Throwable cause) {
		super(cause);
	}
}
