package de.obvara.tools.objectmodel;

import de.obvara.tools.reflect.MethodNotFoundException;

/**
 * The object model of a class: the methods that may be invoked by name with args.
 */
public interface IClass {

	/**
	 * @return the Java class described, or null for a pure model class
	 */
	public Class<?> getJavaClass();

	public String getName();

	/**
	 * ObjectModelClass throws MethodNotFoundException for an unknown name instead of returning
	 * null.
	 */
	public IMethod lookupMethod(String name) throws MethodNotFoundException;

}
