/*
 * Checked exception for a failed table processing step. It carries a message, a cause or both.
 */
package de.obvara.tools.table;

/**
 * Processing a table failed.
 */
public class TableProcessingException extends Exception {

	private static final long serialVersionUID = 1L;

	public TableProcessingException(String message) {
		super(message);
	}

	public TableProcessingException(String message, Throwable cause) {
		super(message, cause);
	}

	public TableProcessingException(Throwable cause) {
		super(cause);
	}
}
