package de.obvara.jnicallin;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * The context this VM is embedded into.
 * 
 * This class creates the singleton {@link IJavaContext} for the VM, either from
 * a system property, from a service declaration or by default.
 * 
 */
public class JavaContext {

	/**
	 * JRE system property telling the fully qualified classname of the
	 * {@link IJavaContext} implementation to use.
	 * <p>
	 * This property is evaluated <b>before</b> any service declaration!
	 */
	public static final String PROP_JAVACONTEXT = "de.obvara.jnicallin.IJavaContext";

	/**
	 * Guarded by the synchronized get().
	 */
	private static IJavaContext Unique;

	private static final ILogger Log = PACKAGE.Log;

	protected static IJavaContext createFromDefault() throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, getLogPrefix() + "create default "
					+ InitialContext.class.getName());
		}
		return new InitialContext();
	}

	protected static IJavaContext createFromProperty() throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		String factoryName = System.getProperty(PROP_JAVACONTEXT);
		if (factoryName != null) {
			if (Log.isLoggable(Level.DEBUG)) {
				Log.log(Level.DEBUG, "JavaContext create from property " + factoryName);
			}
			// The class needs a public no-argument constructor.
			return (IJavaContext) Class.forName(factoryName).newInstance();
		}
		return null;
	}

	protected static IJavaContext createFromProvider() {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null) {
			classLoader = JavaContext.class.getClassLoader();
		}
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, getLogPrefix() + "lookup providers");
		}
		ServiceLoader<IJavaContext> loader = ServiceLoader.load(IJavaContext.class, classLoader);
		// Returns the first provider that loads; providers that fail to load are skipped.
		for (Iterator iterator = loader.iterator(); iterator.hasNext();) {
			try {
				return (IJavaContext) iterator.next();
			} catch (Throwable t) {
				continue;
			}
		}
		return null;
	}

	/**
	 * Order: system property, then service providers, then the default InitialContext.
	 */
	protected static IJavaContext createJavaContext() throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		IJavaContext result = createFromProperty();
		if (result != null)
			return result;
		result = createFromProvider();
		if (result != null)
			return result;
		return createFromDefault();
	}

	/**
	 * The singleton created for the JVM.
	 */
	public static synchronized IJavaContext get() {
		if (Unique == null) {
			try {
				Unique = createJavaContext();
				if (Log.isLoggable(Level.DEBUG)) {
					Log.log(Level.DEBUG, getLogPrefix() + "created " + Unique);
				}
			} catch (Throwable e) {
				Log.log(Level.SEVERE, getLogPrefix() + "can't be created", e);
				throw new IllegalStateException(e);
			}
		}
		return Unique;
	}

	protected static String getLogPrefix() {
		return "JavaContext ";
	}

}
