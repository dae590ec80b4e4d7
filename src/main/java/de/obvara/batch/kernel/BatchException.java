/*
 * Checked exception for batch failures, with the usual message and cause constructors.
 */
package de.obvara.batch.kernel;

public class BatchException extends Exception {

	public BatchException() {
		super();
	}

	public BatchException(String message, Throwable cause) {
		super(message, cause);
	}

	public BatchException(String message) {
		super(message);
	}

	public BatchException(Throwable cause) {
		super(cause);
	}

}
