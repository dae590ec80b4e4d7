package de.obvara.tools.lang;

import java.util.concurrent.Callable;

import de.obvara.tools.exception.TunnelingException;

/**
 * Runs a {@link Callable} where a {@link Runnable} is expected (e.g. on a UI thread) and keeps
 * its result or failure for the caller.
 */
public abstract class CallableAdapter<T> implements Callable<T>, Runnable {

	private T result;

	private Exception exception;

	private boolean done;

	public CallableAdapter() {
	}

	/** The failure of {@link #call()}, null if none. */
	public synchronized Exception getException() {
		return exception;
	}

	/** The result; the failure of {@link #call()} is thrown again. */
	public synchronized T getResult() throws Exception {
		if (exception != null) {
			throw exception;
		}
		return result;
	}

	/**
	 * The result; a failure of {@link #call()} is thrown again, checked ones in a
	 * {@link TunnelingException}.
	 */
	public synchronized T getResultUnchecked() {
		if (exception instanceof RuntimeException) {
			throw (RuntimeException) exception;
		}
		if (exception != null) {
			throw new TunnelingException(exception);
		}
		return result;
	}

	public synchronized boolean isDone() {
		return done;
	}

	@Override
	public void run() {
		T r = null;
		Exception e = null;
		try {
			// Only Exceptions are caught. An Error leaves done false and propagates to the caller
			// of run.
			r = call();
		} catch (Exception ex) {
			e = ex;
		}
		// All three fields are stored in one locked step, so readers see result, exception and
		// done together.
		synchronized (this) {
			result = r;
			exception = e;
			done = true;
		}
	}
}
