package de.obvara.web.service.api;

/**
 * The fault of a SOAP service call: an error code and message.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Final, so the code is fixed at construction and travels alongside the message.
	 */
	private final int errorCode;

	public ServiceException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ServiceException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/**
	 * Code 0 is the same code EXCEPTION_CONVERTER gives any throwable.
	 */
	public ServiceException(String message) {
		this(0, message);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
