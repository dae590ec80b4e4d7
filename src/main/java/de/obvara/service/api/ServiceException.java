/*
 * Checked exception for failed service invocations and life cycle steps; its four constructors
 * mirror those of Exception.
 */
package de.obvara.service.api;

/**
 * A service invocation or life cycle failed.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}

}
