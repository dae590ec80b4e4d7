package de.obvara.tools.objectmodel;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.MethodException;

/**
 * A method of the object model, invoked with args; its modifiers (e.g. "gui", "oneway",
 * "synchronized") tell callers how to run it.
 */
public interface IMethod {

	public String getName();

	/**
	 * @return the modifiers, never null
	 */
	public String[] getModifiers();

	/**
	 * ObjectModelMethod compares modifiers ignoring case and answers false for null.
	 */
	public boolean hasModifier(String modifier);

	/**
	 * Invoke the method on the receiver.
	 */
	public Object invoke(Object receiver, IArgs args) throws MethodException;

}
