/*
 * Concrete PimiException subclass whose constructors forward unchanged; ArtifactVersion.parse
 * throws it for a dotted string with the wrong number of parts.
 */
package de.obvara.pimi.model;

public class PimiModelException extends PimiException {

	public PimiModelException() {
		super();
	}

	public PimiModelException(String message) {
		super(message);
	}

	public PimiModelException(String message, Throwable cause) {
		super(message, cause);
	}

	public PimiModelException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public PimiModelException(Throwable cause) {
		super(cause);
	}

}
