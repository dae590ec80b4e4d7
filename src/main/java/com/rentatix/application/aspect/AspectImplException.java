package com.rentatix.application.aspect;

/**
 * The content of an {@link Aspect} could not be computed.
 */
public class AspectImplException extends Exception {

	private static final long serialVersionUID = 1L;

	public AspectImplException(String message) {
		super(message);
	}

	public AspectImplException(String message, Throwable cause) {
		super(message, cause);
	}

	public AspectImplException(Throwable cause) {
		// The message is taken from the cause, and is null when no cause is given.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
