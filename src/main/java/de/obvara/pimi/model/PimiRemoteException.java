/*
 * Concrete PimiException subclass with the same five constructors, each forwarding unchanged to
 * its parent; it adds no state or behavior.
 */
package de.obvara.pimi.model;

public class PimiRemoteException extends PimiException {

	public PimiRemoteException() {
		super();
	}

	public PimiRemoteException(String message) {
		super(message);
	}

	public PimiRemoteException(String message, Throwable cause) {
		super(message, cause);
	}

	public PimiRemoteException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public PimiRemoteException(Throwable cause) {
		super(cause);
	}

}
