package de.obvara.tools.concurrent;

import java.util.concurrent.CompletableFuture;

/**
 * A result to be delivered later by whoever holds the promise: {@link #resolve(Object)},
 * {@link #fail(Throwable)} or {@link #cancel(boolean)}; readers wait with get.
 */
public class Promise<T> extends CompletableFuture<T> {

	/**
	 * Ends the promise with an exception; false when it had ended already.
	 */
	public boolean fail(Throwable throwable) {
		// Waiting get callers then throw an ExecutionException wrapping throwable.
		return completeExceptionally(throwable);
	}

	/**
	 * Ends the promise with its value; false when it had ended already.
	 */
	public boolean resolve(T value) {
		// Only the first of resolve, fail or cancel takes effect.
		return complete(value);
	}
}
