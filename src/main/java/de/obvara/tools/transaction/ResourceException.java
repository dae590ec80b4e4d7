package de.obvara.tools.transaction;

/**
 * A transactional resource could not begin, commit or roll back.
 */
public class ResourceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked; TransactionManager turns it into an IllegalStateException at begin, commit and
	 * rollback.
	 */
	public ResourceException() {
		super();
	}

	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResourceException(Throwable cause) {
		super(cause);
	}
}
