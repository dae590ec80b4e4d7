/*
 * Exception for an authentication the user canceled; as a subtype of the authentication exception,
 * handlers catching that type also receive it.
 */
package de.obvara.security.smartcard.model.app;

/**
 * The user canceled the authentication.
 */
public class CardAuthenticationCanceledException extends CardAuthenticationException {

	private static final long serialVersionUID = 1L;

	public CardAuthenticationCanceledException() {
		super();
	}

	public CardAuthenticationCanceledException(String message) {
		super(message);
	}

	public CardAuthenticationCanceledException(String message, Throwable cause) {
		super(message, cause);
	}
}
