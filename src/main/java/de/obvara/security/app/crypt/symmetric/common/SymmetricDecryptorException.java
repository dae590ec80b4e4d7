/*
 * Signals a failure while decrypting data with a symmetric handler.
 */
package de.obvara.security.app.crypt.symmetric.common;

public class SymmetricDecryptorException extends Exception {

	public SymmetricDecryptorException(String msg) {
		super(msg);
	}

	public SymmetricDecryptorException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public SymmetricDecryptorException(Throwable cause) {
		// The message is taken from the cause, so the cause must not be null.
		super(cause.getLocalizedMessage(), cause);
	}

}
