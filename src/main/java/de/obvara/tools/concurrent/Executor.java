/*
 * Process-wide singleton that forwards every task to one cached thread pool whose threads come
 * from a daemon factory, so they never keep the JVM running on their own.
 */
package de.obvara.tools.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The shared background executor of the program (a cached pool of daemon threads).
 */
public class Executor implements java.util.concurrent.Executor {

	private static final Executor instance = new Executor();

	/**
	 * Threads are named "executor-1", "executor-2" and so on; the pool makes new ones on demand
	 * and reuses idle ones.
	 */
	private final ExecutorService service = Executors
			.newCachedThreadPool(ThreadTools.newThreadFactoryDaemon("executor"));

	public static Executor get() {
		return instance;
	}

	@Override
	public void execute(Runnable command) {
		service.execute(command);
	}

	public ExecutorService getExecutorService() {
		return service;
	}

	public <T> Future<T> submit(Callable<T> task) {
		return service.submit(task);
	}

	public Future<?> submit(Runnable task) {
		return service.submit(task);
	}
}
