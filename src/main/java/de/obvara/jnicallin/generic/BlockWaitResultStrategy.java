package de.obvara.jnicallin.generic;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A {@link IWaitResultStrategy} that will block the invoking thread until the
 * result is available.
 * 
 */
public class BlockWaitResultStrategy extends AbstractWaitResultStrategy {

	private static ILogger Log = PACKAGE.Log;

	/**
	 * Blocks until the future completes. Interruption and a failed call are passed on unchanged to
	 * the caller, which maps them to GenericCallException.
	 */
	@Override
	public Object get(Future<Object> future) throws InterruptedException,
			ExecutionException {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, "blocking wait");
		}
		return future.get();
	}

}
