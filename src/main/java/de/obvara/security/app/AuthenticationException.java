/*
 * Base for authentication failures, so catching it also covers the canceled, failed and timeout
 * cases; constructors without a message use "authentication error", the others pass it on.
 */
package de.obvara.security.app;

/**
 * Authentication of a security application did not succeed.
 */
public class AuthenticationException extends SecurityApplicationException {

	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
		super("authentication error");
	}

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationException(Throwable cause) {
		super("authentication error", cause);
	}

}
