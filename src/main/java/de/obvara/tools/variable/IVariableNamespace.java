package de.obvara.tools.variable;

/**
 * A scope that variables can be defined in by name.
 */
public interface IVariableNamespace {

	/** Defines <code>name</code> with <code>value</code>. */
	void putVariable(String name, String value);
}
