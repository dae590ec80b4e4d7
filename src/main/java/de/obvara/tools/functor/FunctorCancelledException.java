/*
 * A subtype of FunctorException, so callers that catch the general failure type also catch a
 * cancellation.
 */
package de.obvara.tools.functor;

/**
 * A functor was cancelled (e.g. by the user).
 */
public class FunctorCancelledException extends FunctorException {

	private static final long serialVersionUID = 1L;

	public FunctorCancelledException() {
		super();
	}

	public FunctorCancelledException(String message) {
		super(message);
	}

	public FunctorCancelledException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctorCancelledException(Throwable cause) {
		super(cause);
	}
}
