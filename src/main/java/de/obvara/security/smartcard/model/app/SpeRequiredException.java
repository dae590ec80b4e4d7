package de.obvara.security.smartcard.model.app;

/**
 * TODO.
 */
public class SpeRequiredException extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	public SpeRequiredException() {
		super();
	}

	public SpeRequiredException(String message) {
		super(message);
	}

	public SpeRequiredException(String message, Throwable cause) {
		super(message, cause);
	}

	public SpeRequiredException(Throwable cause) {
		super(cause);
	}
}
