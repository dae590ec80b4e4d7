/*
 * Checked exception for an authentication the user canceled; a subtype of AuthenticationException,
 * and the constructors without a message default to "authentication canceled".
 */
package de.obvara.security.app;

/**
 * The user canceled the authentication (e.g. the PIN dialog).
 */
public class AuthenticationCanceled extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public AuthenticationCanceled() {
		super("authentication canceled");
	}

	public AuthenticationCanceled(String message) {
		super(message);
	}

	public AuthenticationCanceled(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationCanceled(Throwable cause) {
		super("authentication canceled", cause);
	}

}
