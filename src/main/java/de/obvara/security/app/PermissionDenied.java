package de.obvara.security.app;

/**
 * The operation is not permitted in the current state (e.g. not authenticated).
 */
public class PermissionDenied extends SecurityApplicationException {

	private static final long serialVersionUID = 1L;

	public PermissionDenied() {
		super("permission denied");
	}

	public PermissionDenied(String message) {
		super(message);
	}

	public PermissionDenied(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Keeps the fixed message while chaining the cause, instead of taking the cause's text.
	 */
	public PermissionDenied(Throwable cause) {
		super("permission denied", cause);
	}

}
