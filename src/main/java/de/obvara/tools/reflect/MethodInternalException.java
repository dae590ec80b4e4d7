package de.obvara.tools.reflect;

/**
 * A method could not be invoked because of a problem of the invocation itself (arguments, dispatch).
 */
public class MethodInternalException extends MethodException {

	private static final long serialVersionUID = 1L;

	public MethodInternalException(Class<?> clazz, String methodName, String message) {
		// With a null class the prefix is left out, giving "name: message".
		super((clazz == null ? "" : clazz.getName() + ".") + methodName + ": " + message);
	}
}
