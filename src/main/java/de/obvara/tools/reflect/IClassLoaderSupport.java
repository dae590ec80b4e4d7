package de.obvara.tools.reflect;

/**
 * An object that tells the class loader to load its plug-in classes with.
 */
public interface IClassLoaderSupport {

	/**
	 * A null result passed to ClassTools.createClass selects its default loaders.
	 */
	ClassLoader getClassLoader();
}
