package de.obvara.tools.exception;

/**
 * Marks a failure whose reason is known and already explained by its message, so no stack trace
 * needs to be shown; also used as a cause to flag an enclosing exception that way.
 */
public class KnownReason extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Needs no message: isKnownReason finds it anywhere in a cause chain.
	 */
	public KnownReason() {
		super();
	}

	public KnownReason(String message) {
		super(message);
	}

	public KnownReason(String message, Throwable cause) {
		super(message, cause);
	}
}
