package de.obvara.jnicallin;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;

/**
 * Common base of the VM's {@link IJavaContext}: creates the application context a host asks for.
 * Its class is named by the init attribute "main" of the execution parameters' configuration and
 * loaded through the context class loader (which also gets the jars of the base directory's "lib"
 * folder); without one the subclass' default is used. The new context is initialized with the
 * parameters and that class loader.
 */
public abstract class CommonJavaContext extends CommonApplicationContext implements IJavaContext {

	public static final String INIT_ATTR_MAIN = "main"; //$NON-NLS-1$

	public static final String DIR_LIB = "lib"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	private ApplicationContextClassLoader applicationClassLoader;

	protected CommonJavaContext() {
		super();
	}

	@Override
	public IApplicationContext create(IExecutionParameters parameters) throws JniCallinException {
		ApplicationContextClassLoader loader = getApplicationClassLoader();
		// The loader is created once and reused for every context; with no base directory no "lib"
		// jars are added.
		if (parameters.getBaseDir() != null) {
			loader.addJars(new File(parameters.getBaseDir(), DIR_LIB));
		}
		IApplicationContext context = loadMain(parameters, loader);
		Log.log(Level.INFO, getLogPrefix() + " created " + context.getClass().getName()); //$NON-NLS-1$
		// The thread's context class loader is the application loader only while init runs, and
		// finally restores the caller's loader even when init throws.
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			context.init(parameters, loader);
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
		return context;
	}

	/**
	 * The class loader for application contexts, created once.
	 */
	protected abstract ApplicationContextClassLoader createClassLoader();

	/**
	 * Synchronized so concurrent first calls create just one loader.
	 */
	protected synchronized ApplicationContextClassLoader getApplicationClassLoader() {
		if (applicationClassLoader == null) {
			applicationClassLoader = createClassLoader();
		}
		return applicationClassLoader;
	}

	protected IApplicationContext loadMain(IExecutionParameters parameters, ClassLoader loader)
			throws JniCallinException {
		String className = getConfigurationInitAttribute(parameters, INIT_ATTR_MAIN);
		// A missing or blank attribute selects the default; a given name is trimmed before
		// loading.
		if (className == null || className.trim().isEmpty()) {
			return loadMainDefault();
		}
		try {
			// Initializing is true, so static initializers run here; the class needs an accessible
			// no-argument constructor.
			Class<?> clazz = Class.forName(className.trim(), true, loader);
			return (IApplicationContext) clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			// A class that can't be found or built, or that doesn't implement IApplicationContext,
			// is logged and rethrown as JniCallinException.
			Log.log(Level.SEVERE, getLogPrefix() + " can't create " + className, e); //$NON-NLS-1$
			throw new JniCallinException("can't create application context " + className, e); //$NON-NLS-1$
		}
	}

	/**
	 * The application context used when the configuration names none.
	 */
	protected abstract IApplicationContext loadMainDefault();

}
