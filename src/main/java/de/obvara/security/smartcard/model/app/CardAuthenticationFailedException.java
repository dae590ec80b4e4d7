/*
 * Exception raised when the card rejects the authentication, such as a wrong PIN; it has the same
 * three constructors as its parent.
 */
package de.obvara.security.smartcard.model.app;

/**
 * The card rejected the authentication (wrong PIN).
 */
public class CardAuthenticationFailedException extends CardAuthenticationException {

	private static final long serialVersionUID = 1L;

	public CardAuthenticationFailedException() {
		super();
	}

	public CardAuthenticationFailedException(String message) {
		super(message);
	}

	public CardAuthenticationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
