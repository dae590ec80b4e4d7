package de.obvara.security.smartcard.model.app;

/**
 * TODO.
 */
public class OperationNotSupported extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	public OperationNotSupported() {
		super();
	}

	public OperationNotSupported(String message) {
		super(message);
	}

	public OperationNotSupported(String message, Throwable cause) {
		super(message, cause);
	}

	public OperationNotSupported(Throwable cause) {
		super(cause);
	}
}
