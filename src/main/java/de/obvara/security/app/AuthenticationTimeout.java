/*
 * Subtype of AuthenticationException for an authentication not completed in time; the constructors
 * taking no message, or only a cause, supply "authentication timeout".
 */
package de.obvara.security.app;

/**
 * The authentication was not completed in time.
 */
public class AuthenticationTimeout extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public AuthenticationTimeout() {
		super("authentication timeout");
	}

	public AuthenticationTimeout(String message) {
		super(message);
	}

	public AuthenticationTimeout(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationTimeout(Throwable cause) {
		super("authentication timeout", cause);
	}

}
