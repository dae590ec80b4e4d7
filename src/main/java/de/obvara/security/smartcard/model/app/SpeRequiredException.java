package de.obvara.security.smartcard.model.app;

/**
 * The operation requires secure PIN entry on a terminal with PIN pad, and none is available.
 */
public class SpeRequiredException extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * The constructors only pass through to the base class; no state is added.
	 */
	public SpeRequiredException() {
		super();
	}

	public SpeRequiredException(String message) {
		super(message);
	}

	public SpeRequiredException(String message, Throwable cause) {
		super(message, cause);
	}
}
