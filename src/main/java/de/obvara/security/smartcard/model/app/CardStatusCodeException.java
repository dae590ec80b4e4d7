package de.obvara.security.smartcard.model.app;

/**
 * TODO.
 */
public class CardStatusCodeException extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	public CardStatusCodeException() {
		super();
	}

	public CardStatusCodeException(String message) {
		super(message);
	}

	public CardStatusCodeException(String message, Throwable cause) {
		super(message, cause);
	}

	public CardStatusCodeException(Throwable cause) {
		super(cause);
	}
}
