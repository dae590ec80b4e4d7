package de.obvara.security.smartcard.model.app;

/**
 * Authentication against the card (PIN entry) did not succeed.
 */
public class CardAuthenticationException extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Catching this covers cancel, rejection and timeout, which all extend it.
	 */
	public CardAuthenticationException() {
		super();
	}

	public CardAuthenticationException(String message) {
		super(message);
	}

	public CardAuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
