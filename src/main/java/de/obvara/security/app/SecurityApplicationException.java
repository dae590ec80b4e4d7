package de.obvara.security.app;

/**
 * The base exception for failures of a security application (signer, decryptor,
 * authenticator ...).
 */
public class SecurityApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecurityApplicationException() {
		super();
	}

	public SecurityApplicationException(String message) {
		super(message);
	}

	public SecurityApplicationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Unlike the subclasses, this takes the message from the cause's toString when a cause is
	 * given.
	 */
	public SecurityApplicationException(Throwable cause) {
		super(cause);
	}

}
