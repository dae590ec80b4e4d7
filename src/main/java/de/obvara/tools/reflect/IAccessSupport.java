package de.obvara.tools.reflect;

/**
 * An object whose named values can be read and written by name.
 */
public interface IAccessSupport {

	/** The value of field <code>name</code>. */
	Object getValue(String name) throws FieldException;

	/** Sets field <code>name</code>; returns the previous value. */
	Object setValue(String name, Object value) throws FieldException;
}
