/*
 * Subtype of AuthenticationException for a refused authentication; the constructors taking no
 * message, or only a cause, supply "authentication failed" as text.
 */
package de.obvara.security.app;

/**
 * The authentication was refused (e.g. a wrong PIN).
 */
public class AuthenticationFailed extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public AuthenticationFailed() {
		super("authentication failed");
	}

	public AuthenticationFailed(String message) {
		super(message);
	}

	public AuthenticationFailed(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationFailed(Throwable cause) {
		super("authentication failed", cause);
	}

}
