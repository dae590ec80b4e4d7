/*
 * Class loader meant to be named by the JVM's java.system.class.loader option. Its constructor
 * records the single instance, and get() returns it, or null before construction.
 */
package de.obvara.jnicallin;

public class SystemClassLoader extends ApplicationContextClassLoader {

	private static ApplicationContextClassLoader UNIQUE;

	public static ApplicationContextClassLoader get() {
		return UNIQUE;
	}

	public SystemClassLoader(ClassLoader parent) {
		super(parent);
		// A second construction throws before the static field is assigned, so get() keeps
		// returning the first instance.
		if (UNIQUE != null) {
			throw new IllegalStateException("SystemClassLoader can't be created twice");
		}
		UNIQUE = this;
	}

}
