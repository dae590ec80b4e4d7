package de.obvara.tools.component;

/**
 * The base of the (unchecked) failures of a component's lifecycle or work.
 */
public class ComponentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ComponentException() {
		super();
	}

	public ComponentException(String message) {
		super(message);
	}

	public ComponentException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message becomes the cause's toString(), as the RuntimeException constructor does.
	 */
	public ComponentException(Throwable cause) {
		super(cause);
	}
}
