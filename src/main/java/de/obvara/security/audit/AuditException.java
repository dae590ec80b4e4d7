/*
 * Checked exception for audit failures; each constructor passes its arguments unchanged to the
 * matching Exception constructor.
 */
package de.obvara.security.audit;

public class AuditException extends Exception {

	public AuditException() {
		super();
	}

	public AuditException(String message) {
		super(message);
	}

	public AuditException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuditException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public AuditException(Throwable cause) {
		super(cause);
	}

}
