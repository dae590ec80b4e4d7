/*
 * Signals a failure while encrypting data or creating keys with a symmetric handler.
 */
package de.obvara.security.app.crypt.symmetric.common;

public class SymmetricEncryptorException extends Exception {

	public SymmetricEncryptorException() {
		super();
	}

	public SymmetricEncryptorException(String message) {
		super(message);
	}

	public SymmetricEncryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	public SymmetricEncryptorException(Throwable cause) {
		// The cause is passed to the superclass, which builds the message from it.
		super(cause);
	}

}
