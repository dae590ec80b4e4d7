package de.obvara.tools.reflect;

/**
 * Static helpers for classes.
 */
public class ClassTools {

	private ClassTools() {
	}

	/**
	 * Loads class <code>className</code> with <code>classLoader</code> (the context class loader,
	 * else this one's, if null) and checks that it is a <code>expected</code>.
	 */
	public static Class<?> createClass(String className, Class<?> expected, ClassLoader classLoader)
			throws ObjectCreationException {
		if (className == null || className.trim().isEmpty()) {
			throw new ObjectCreationException("no class name");
		}
		Class<?> clazz = null;
		ClassNotFoundException notFound = null;
		// A loader that is passed in is the only one tried. Otherwise the context loader comes
		// first, then this class's loader; null loaders are skipped.
		ClassLoader[] loaders = classLoader != null ? new ClassLoader[] { classLoader }
				: new ClassLoader[] { Thread.currentThread().getContextClassLoader(), ClassTools.class.getClassLoader() };
		for (ClassLoader loader : loaders) {
			if (loader == null) {
				continue;
			}
			try {
				// initialize=false: static initializers do not run here.
				clazz = Class.forName(className.trim(), false, loader);
				break;
			} catch (ClassNotFoundException e) {
				notFound = e;
			} catch (LinkageError e) {
				throw new ObjectCreationException("class '" + className + "' can not be loaded", e);
			}
		}
		if (clazz == null) {
			// The cause is the last loader's exception; it is null if no loader was usable.
			throw new ObjectCreationException("class '" + className + "' not found", notFound);
		}
		if (expected != null && !expected.isAssignableFrom(clazz)) {
			throw new ObjectCreationException("class '" + className + "' is no " + expected.getName());
		}
		return clazz;
	}

	/** The class name without package (and with '.' for nested classes). */
	public static String getUnqualifiedName(Class<?> clazz) {
		String name = clazz.getName();
		int dot = name.lastIndexOf('.');
		// For example, "a.b.Outer$Inner" gives "Outer.Inner".
		return (dot < 0 ? name : name.substring(dot + 1)).replace('$', '.');
	}
}
