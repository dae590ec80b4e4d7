package de.obvara.jnicallin.generic;

import de.obvara.jnicallin.IApplicationContext;
import de.obvara.jnicallin.JniCallinException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Decides how a synchronous call waits for the future of a submitted invocation.
 */
public interface IWaitResultStrategy {

	/**
	 * Wait for the result (or any other state of the future).
	 * 
	 * The interface is provided to allow for user defined strategies to
	 * synchronize on a {@link Future}.
	 * 
	 * @param future
	 *            A future used to await the native call execution
	 * @return The future result (if there is any)
	 */
	public Object get(Future<Object> future) throws InterruptedException,
			ExecutionException;

	/**
	 * Called once by the context during basicInit, before any get.
	 */
	public void init(IApplicationContext applicationContext)
			throws JniCallinException;

}
