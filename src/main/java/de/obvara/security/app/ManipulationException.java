package de.obvara.security.app;

/**
 * The device reported data that does not match what was sent (possible manipulation).
 */
public class ManipulationException extends SecurityApplicationException {

	private static final long serialVersionUID = 1L;

	public ManipulationException() {
		super("manipulation detected");
	}

	public ManipulationException(String message) {
		super(message);
	}

	public ManipulationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Keeps the fixed message while chaining the cause, instead of taking the cause's text.
	 */
	public ManipulationException(Throwable cause) {
		super("manipulation detected", cause);
	}

}
