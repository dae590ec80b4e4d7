package de.obvara.tools.reflect;

/**
 * An object that resolves field access by name itself, used by {@link ObjectTools} instead of
 * reflection.
 */
public interface IBasicAccessSupport {

	/** The value of field <code>name</code>. */
	Object basicGetValue(String name) throws FieldException;

	/** Sets field <code>name</code>; returns the previous value. */
	Object basicSetValue(String name, Object value) throws FieldException;
}
