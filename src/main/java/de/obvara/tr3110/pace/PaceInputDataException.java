package de.obvara.tr3110.pace;

/**
 * TODO.
 */
public class PaceInputDataException extends de.obvara.security.smartcard.model.app.CardApplicationException {

	private static final long serialVersionUID = 1L;

	public PaceInputDataException() {
		super();
	}

	public PaceInputDataException(String message) {
		super(message);
	}

	public PaceInputDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public PaceInputDataException(Throwable cause) {
		super(cause);
	}
}
