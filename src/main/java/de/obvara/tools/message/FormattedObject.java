package de.obvara.tools.message;

/**
 * An argument for a message that carries an object together with its display text.
 */
public class FormattedObject {

	private final Object object;

	private final String formatted;

	public FormattedObject(Object object, String formatted) {
		this.object = object;
		this.formatted = formatted;
	}

	public String getFormatted() {
		return formatted;
	}

	public Object getObject() {
		return object;
	}

	@Override
	public String toString() {
		// Falls back to String.valueOf(object), so a null object with no text gives "null".
		return formatted == null ? String.valueOf(object) : formatted;
	}
}
