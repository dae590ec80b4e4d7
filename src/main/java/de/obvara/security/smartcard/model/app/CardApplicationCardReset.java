package de.obvara.security.smartcard.model.app;

/**
 * TODO.
 */
public class CardApplicationCardReset extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	public CardApplicationCardReset() {
		super();
	}

	public CardApplicationCardReset(String message) {
		super(message);
	}

	public CardApplicationCardReset(String message, Throwable cause) {
		super(message, cause);
	}

	public CardApplicationCardReset(Throwable cause) {
		super(cause);
	}
}
