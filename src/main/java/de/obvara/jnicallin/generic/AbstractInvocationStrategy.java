/*
 * Base for invocation strategies: init stores the application context for subclasses to read
 * through getApplicationContext, and names the concrete class in a debug log.
 */
package de.obvara.jnicallin.generic;

import de.obvara.jnicallin.IApplicationContext;
import de.obvara.jnicallin.JniCallinException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

abstract public class AbstractInvocationStrategy implements
		IInvocationStrategy {

	private static ILogger Log = PACKAGE.Log;

	private IApplicationContext applicationContext;

	/**
	 * Returns null until init has run; each later init call replaces the stored context.
	 */
	public IApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void init(IApplicationContext applicationContext)
			throws JniCallinException {
		this.applicationContext = applicationContext;
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, "install IThreadingStrategy "
					+ this.getClass().getName());
		}
	}

}
