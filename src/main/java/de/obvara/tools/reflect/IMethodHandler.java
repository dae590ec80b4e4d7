package de.obvara.tools.reflect;

import de.obvara.tools.functor.IArgs;

/**
 * A method implemented outside the receiver's class.
 */
public interface IMethodHandler {

	/** Performs the method on <code>receiver</code> with <code>args</code>. */
	Object invoke(Object receiver, IArgs args) throws MethodException;
}
