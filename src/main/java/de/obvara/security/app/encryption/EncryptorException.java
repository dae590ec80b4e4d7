/*
 * Checked exception for encryption failures; each of its four constructors forwards its message
 * and cause to Exception unchanged.
 */
package de.obvara.security.app.encryption;

public class EncryptorException extends Exception {

	public EncryptorException() {
		super();
	}

	public EncryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	public EncryptorException(String message) {
		super(message);
	}

	public EncryptorException(Throwable cause) {
		super(cause);
	}

}
