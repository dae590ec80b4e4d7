package de.obvara.tools.exception;

/**
 * Thrown where control flow can never arrive unless the program is broken.
 */
public class UnreachableCodeError extends Error {

	/**
	 * An Error, so catch blocks for Exception do not swallow it.
	 */
	private static final long serialVersionUID = 1L;

	public UnreachableCodeError() {
		super("unreachable code reached");
	}

	public UnreachableCodeError(String message) {
		super(message);
	}
}
