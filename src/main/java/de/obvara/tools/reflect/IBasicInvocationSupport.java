package de.obvara.tools.reflect;

/**
 * An object that dispatches method calls by name itself, used by {@link ObjectTools} instead of
 * reflection.
 */
public interface IBasicInvocationSupport {

	/** Invokes method <code>name</code> with positional <code>args</code>. */
	Object basicInvoke(String name, Object... args) throws MethodException;
}
