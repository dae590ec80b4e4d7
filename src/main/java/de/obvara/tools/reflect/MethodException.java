/*
 * Base of the method invocation failures. The cause-only constructor copies the cause's message,
 * or leaves it null when the cause is null.
 */
package de.obvara.tools.reflect;

/**
 * A method could not be invoked, or failed.
 */
public class MethodException extends Exception {

	private static final long serialVersionUID = 1L;

	public MethodException(String message) {
		super(message);
	}

	public MethodException(String message, Throwable cause) {
		super(message, cause);
	}

	public MethodException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
