package de.obvara.tools.component;

/**
 * A component failed on its target (the object it works on).
 */
public class ComponentTargetException extends ComponentException {

	private static final long serialVersionUID = 1L;

	public ComponentTargetException(String message) {
		super(message);
	}

	public ComponentTargetException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Without a message of its own, getMessage() returns the cause's toString().
	 */
	public ComponentTargetException(Throwable cause) {
		super(cause);
	}
}
