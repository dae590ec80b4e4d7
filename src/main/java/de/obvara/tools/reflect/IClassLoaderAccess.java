package de.obvara.tools.reflect;

/**
 * An object whose class loader (for loading its plug-in classes) can be set.
 */
public interface IClassLoaderAccess {

	/**
	 * The loader given here is the one to use for the object's plug-in classes.
	 */
	void setClassLoader(ClassLoader classLoader);
}
