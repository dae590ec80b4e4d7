/*
 * An unchecked ComponentException for failures inside the component; its constructors only pass
 * message and cause on to the superclass.
 */
package de.obvara.tools.component;

/**
 * A component failed because of an internal error.
 */
public class ComponentInternalException extends ComponentException {

	private static final long serialVersionUID = 1L;

	public ComponentInternalException(String message) {
		super(message);
	}

	public ComponentInternalException(String message, Throwable cause) {
		super(message, cause);
	}

	public ComponentInternalException(Throwable cause) {
		super(cause);
	}
}
