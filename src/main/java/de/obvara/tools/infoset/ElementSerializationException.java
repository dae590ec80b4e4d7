/*
 * Checked exception for failures while writing objects into elements, as thrown by
 * IElementSerializable.serialize; its constructors mirror those of Exception.
 */
package de.obvara.tools.infoset;

/**
 * An object could not be written into an element.
 */
public class ElementSerializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ElementSerializationException() {
		super();
	}

	public ElementSerializationException(String message) {
		super(message);
	}

	public ElementSerializationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ElementSerializationException(Throwable cause) {
		super(cause);
	}
}
