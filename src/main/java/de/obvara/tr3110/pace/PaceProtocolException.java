/*
 * Raised by PaceOutput.checkReturnValue for failing PACE return codes. All four constructors only
 * forward their arguments to the matching CardApplicationException constructor.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An exception indicating a protocol error.
 * 
 */
public class PaceProtocolException extends CardApplicationException {
	public PaceProtocolException() {
		super();
	}

	public PaceProtocolException(String message, Throwable cause) {
		super(message, cause);
	}

	public PaceProtocolException(String message) {
		super(message);
	}

	public PaceProtocolException(Throwable cause) {
		super(cause);
	}

}
