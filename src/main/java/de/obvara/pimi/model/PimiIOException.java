/*
 * Concrete PimiException subclass with the same five constructors, each forwarding unchanged to
 * its parent; it adds no state or behavior.
 */
package de.obvara.pimi.model;

public class PimiIOException extends PimiException {

	public PimiIOException() {
		super();
	}

	public PimiIOException(String message) {
		super(message);
	}

	public PimiIOException(String message, Throwable cause) {
		super(message, cause);
	}

	public PimiIOException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public PimiIOException(Throwable cause) {
		super(cause);
	}

}
