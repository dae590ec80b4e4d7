package de.obvara.tools.reflect;

import de.obvara.tools.functor.IArgs;

/**
 * An object that offers methods by name with named arguments.
 */
public interface IInvocationSupport {

	/** Invokes method <code>methodName</code> with <code>args</code>. */
	Object invoke(String methodName, IArgs args) throws MethodException;
}
