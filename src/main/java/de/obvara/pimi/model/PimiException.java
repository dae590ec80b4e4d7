/*
 * Abstract checked base for the package's errors; every constructor passes its arguments unchanged
 * to Exception, and the shown subclasses do the same to it.
 */
package de.obvara.pimi.model;

public abstract class PimiException extends Exception {

	public PimiException() {
		super();
	}

	public PimiException(String message) {
		super(message);
	}

	public PimiException(String message, Throwable cause) {
		super(message, cause);
	}

	public PimiException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public PimiException(Throwable cause) {
		super(cause);
	}

}
