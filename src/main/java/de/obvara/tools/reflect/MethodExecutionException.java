/*
 * Builds the message from the qualified class name, a dot, the method name, a colon and the
 * message, for example "java.lang.String.trim: failed". Without a class only the method name and
 * the message remain.
 */
package de.obvara.tools.reflect;

/**
 * A method was invoked and failed; the cause is its failure.
 */
public class MethodExecutionException extends MethodException {

	private static final long serialVersionUID = 1L;

	public MethodExecutionException(Class<?> clazz, String methodName, String message, Throwable cause) {
		super((clazz == null ? "" : clazz.getName() + ".") + methodName + ": " + message, cause);
	}

	public MethodExecutionException(Class<?> clazz, String methodName, Throwable cause) {
		// The message is "failed" for a null cause; a cause without a message yields the text
		// "null".
		this(clazz, methodName, cause == null ? "failed" : String.valueOf(cause.getMessage()), cause);
	}

	public MethodExecutionException(String methodName, String message, Throwable cause) {
		super(methodName + ": " + message, cause);
	}
}
