/*
 * Base for wait-result strategies: init keeps the application context for subclasses and logs the
 * concrete class name when debug logging is enabled.
 */
package de.obvara.jnicallin.generic;

import de.obvara.jnicallin.IApplicationContext;
import de.obvara.jnicallin.JniCallinException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

abstract public class AbstractWaitResultStrategy implements
		IWaitResultStrategy {

	private static ILogger Log = PACKAGE.Log;

	private IApplicationContext applicationContext;

	/**
	 * Null before init; a repeated init overwrites the earlier context.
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
