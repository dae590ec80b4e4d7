/*
 * Signals a failed layout parse; the cause-only constructor reuses the cause's message, or none
 * when the cause is null.
 */
package de.obvara.pdf.layout.parser;

/**
 * Parsing a layout source (HTML, image) failed.
 */
public class PDLParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public PDLParseException(String message) {
		super(message);
	}

	public PDLParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public PDLParseException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
