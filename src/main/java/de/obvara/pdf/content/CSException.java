package de.obvara.pdf.content;

/**
 * Interpreting a content stream failed or was stopped by its device.
 */
public class CSException extends Exception {

	private static final long serialVersionUID = 1L;

	public CSException(String message) {
		super(message);
	}

	public CSException(String message, Throwable cause) {
		super(message, cause);
	}

	public CSException(Throwable cause) {
		// Takes the cause's message as its own; a null cause gives a null message.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
