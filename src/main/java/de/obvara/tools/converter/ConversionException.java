/*
 * Checked exception for a value that could not be converted.
 */
package de.obvara.tools.converter;

/**
 * A value could not be converted.
 */
public class ConversionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConversionException(String message) {
		super(message);
	}

	public ConversionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConversionException(Throwable cause) {
		// Takes the cause's message as its own, or a null message when the cause is null.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
