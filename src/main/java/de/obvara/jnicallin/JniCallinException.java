package de.obvara.jnicallin;

/**
 * An exception thrown by the callin framework if an error occurs.
 * 
 * 
 */
public class JniCallinException extends Exception {

	/**
	 * Creates a new exception.
	 */
	public JniCallinException() {
		super();
	}

	/**
	 * Creates a new exception with the specified detail message.
	 * 
	 * 
	 * @param theDetail
	 *            the detail message
	 */
	public JniCallinException(String theDetail) {
		super(theDetail);
	}

	/**
	 * Creates a new exception with the specified detail message and cause.
	 * 
	 * 
	 * @param theDetail
	 *            the detail message
	 * @param theRootcause
	 *            the cause
	 */
	public JniCallinException(String theDetail, Throwable theRootcause) {
		super(theDetail, theRootcause);
	}

	/**
	 * Creates a new exception with the specified cause.
	 * 
	 * 
	 */
	public JniCallinException(Throwable rootcause) {
		// Throws NullPointerException on a null cause.
		super(rootcause.getMessage(), rootcause);
	}
}
