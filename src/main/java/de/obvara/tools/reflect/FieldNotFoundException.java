package de.obvara.tools.reflect;

/**
 * An object has no field (property) of the name asked for.
 */
public class FieldNotFoundException extends FieldException {

	private static final long serialVersionUID = 1L;

	public FieldNotFoundException(Class<?> clazz, String fieldName) {
		// A null class gives "null" in the message instead of failing.
		super("field '" + fieldName + "' not found in " + (clazz == null ? "null" : clazz.getName()));
	}

	public FieldNotFoundException(String fieldName) {
		super("field '" + fieldName + "' not found");
	}
}
