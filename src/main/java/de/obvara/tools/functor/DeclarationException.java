package de.obvara.tools.functor;

/**
 * An argument declaration is invalid or can't be applied.
 */
public class DeclarationException extends Exception {

	private static final long serialVersionUID = 1L;

	public DeclarationException() {
		super();
	}

	public DeclarationException(String message) {
		super(message);
	}

	/**
	 * Used with the failing default's FunctorException as its cause.
	 */
	public DeclarationException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeclarationException(Throwable cause) {
		super(cause);
	}
}
