package de.obvara.tools.reflect;

/**
 * An object has no method of the name asked for.
 */
public class MethodNotFoundException extends MethodException {

	private static final long serialVersionUID = 1L;

	public MethodNotFoundException(Class<?> clazz, String methodName) {
		// A null class gives "null" in the message instead of failing.
		super("method '" + methodName + "' not found in " + (clazz == null ? "null" : clazz.getName()));
	}

	public MethodNotFoundException(String methodName) {
		super("method '" + methodName + "' not found");
	}
}
