/*
 * Checked exception that carries a native call failure to synchronous callers and to result
 * callbacks.
 */
package de.obvara.jnicallin.generic;

/**
 * An exception to communicate a native call failure
 * 
 */
public class GenericCallException extends Exception {

	public GenericCallException() {
		super();
	}

	public GenericCallException(String message) {
		super(message);
	}

	public GenericCallException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Reuses the cause's message; a null cause throws NullPointerException here, because
	 * getMessage runs before the super call.
	 */
	public GenericCallException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
