/*
 * Signals that a functor failed while performing; each of the four constructors passes its message
 * and cause unchanged to FunctorException.
 */
package de.obvara.tools.functor;

/**
 * A functor failed while performing (the cause tells why).
 */
public class FunctorExecutionException extends FunctorException {

	private static final long serialVersionUID = 1L;

	public FunctorExecutionException() {
		super();
	}

	public FunctorExecutionException(String message) {
		super(message);
	}

	public FunctorExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctorExecutionException(Throwable cause) {
		super(cause);
	}
}
