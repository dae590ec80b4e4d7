package de.obvara.tools.string;

/**
 * A string could not be converted to the requested type.
 */
public class ConverterException extends Exception {

	/**
	 * Checked, so callers of the strict conversions must handle malformed input.
	 */
	private static final long serialVersionUID = 1L;

	public ConverterException(String message) {
		super(message);
	}

	public ConverterException(String message, Throwable cause) {
		super(message, cause);
	}
}
