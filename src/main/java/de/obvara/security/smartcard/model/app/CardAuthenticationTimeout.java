/*
 * Exception for a PIN entry that timed out; as a separate authentication subtype it can be caught
 * apart from a cancel or a rejection.
 */
package de.obvara.security.smartcard.model.app;

/**
 * The authentication (PIN entry) timed out.
 */
public class CardAuthenticationTimeout extends CardAuthenticationException {

	private static final long serialVersionUID = 1L;

	public CardAuthenticationTimeout() {
		super();
	}

	public CardAuthenticationTimeout(String message) {
		super(message);
	}

	public CardAuthenticationTimeout(String message, Throwable cause) {
		super(message, cause);
	}
}
