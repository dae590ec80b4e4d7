package de.obvara.jnicallin.generic;

import de.obvara.jnicallin.IApplicationContext;
import de.obvara.jnicallin.JniCallinException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Base for threading strategies. Subclasses only choose an executor, and the submit logic is final
 * and shared by all of them.
 */
abstract public class AbstractThreadingStrategy implements IThreadingStrategy {

	private static ILogger Log = PACKAGE.Log;

	private IApplicationContext applicationContext;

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

	/**
	 * Return the {@link ExecutorService} that can be used to submit the
	 * {@link Callable}
	 * 
	 * Implementations will select the approriate {@link ExecutorService} here,
	 * based on information describing the function to be called (i.e.
	 * functionName).
	 * 
	 * @param functionName
	 *            the name of the function.
	 * @param args
	 *            invocation arguments
	 * @return the {@link ExecutorService} that can be used.
	 */
	protected abstract ExecutorService selectExecutorService(
			String functionName, Object[] args);

	/**
	 * The executor is chosen again on every call, so a subclass may route by function name. A null
	 * executor from selectExecutorService would raise a NullPointerException here.
	 */
	public final Future<Object> submit(Callable callable, String functionName,
			Object[] args) {
		return selectExecutorService(functionName, args).submit(callable);
	}

}
