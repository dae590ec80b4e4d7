/*
 * Checked exception thrown by report builders when a report part cannot be built; it may carry a
 * message, a cause, both or neither.
 */
package de.obvara.stage.report.signature.oasis.builder;

public class BuilderException extends Exception {
	private static final long serialVersionUID = 1L;

	public BuilderException() {
		super();
	}

	public BuilderException(String message) {
		super(message);
	}

	public BuilderException(String message, Throwable cause) {
		super(message, cause);
	}

	public BuilderException(Throwable cause) {
		super(cause);
	}

}
