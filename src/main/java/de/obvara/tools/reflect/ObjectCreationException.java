/*
 * Signals that loading, instantiating or initializing an object failed. The cause-only constructor
 * copies the cause's message, or leaves it null when the cause is null.
 */
package de.obvara.tools.reflect;

/**
 * An object could not be created or initialized.
 */
public class ObjectCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ObjectCreationException(String message) {
		super(message);
	}

	public ObjectCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ObjectCreationException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
