package de.obvara.jnicallin.generic;

import de.obvara.jnicallin.IApplicationContext;
import de.obvara.jnicallin.JniCallinException;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Execute native call(s) and return a future for synchronization.
 * 
 * A strategy interface to concurre native calls
 */
public interface IThreadingStrategy {

	/**
	 * Called once by the context during basicInit, before any submit.
	 */
	public void init(IApplicationContext applicationContext)
			throws JniCallinException;

	/**
	 * Submit the native call for execution and return the future for its
	 * result.
	 * 
	 * @param callable
	 *            The code to execute
	 * @param functionName
	 *            The name of the function, use it only for informational
	 *            purposes to keep the api simple
	 * @param args
	 *            The arguments of the native call, use it only for
	 *            informational purposes to keep the api simple
	 * @return a Future for the Object
	 */
	public Future<Object> submit(Callable callable, String functionName,
			Object[] args);

}
