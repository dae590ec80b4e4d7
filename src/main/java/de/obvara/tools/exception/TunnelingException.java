package de.obvara.tools.exception;

/**
 * Carries a checked exception through code that may throw only unchecked ones; the original is
 * the cause and is recovered by {@link ExceptionTools#unwrap(Throwable)}.
 */
public class TunnelingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TunnelingException(Throwable cause) {
		// Copies the cause's message so the wrapper reads like the tunneled exception.
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public TunnelingException(String message, Throwable cause) {
		super(message, cause);
	}
}
