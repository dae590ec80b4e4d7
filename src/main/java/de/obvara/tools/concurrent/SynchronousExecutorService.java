/*
 * Runs each task to completion in the caller's thread, counting runs in progress so that
 * termination after shutdown waits for them.
 */
package de.obvara.tools.concurrent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * An executor service that runs each task at once in the calling thread.
 */
public class SynchronousExecutorService extends AbstractExecutorService {

	private volatile boolean shutdown = false;

	/**
	 * Guarded by the monitor; execute raises it before the task and lowers it in finally, so a
	 * throwing task still counts down.
	 */
	private int running = 0;

	@Override
	public synchronized boolean awaitTermination(long timeout, TimeUnit unit)
			throws InterruptedException {
		long end = System.nanoTime() + unit.toNanos(timeout);
		while (!isTerminated()) {
			long left = end - System.nanoTime();
			if (left <= 0) {
				return false;
			}
			// Execute's finally and shutdown both call notifyAll, so the loop rechecks after each
			// change; a timeout of 0 returns false unless already terminated.
			TimeUnit.NANOSECONDS.timedWait(this, left);
		}
		return true;
	}

	@Override
	public void execute(Runnable command) {
		synchronized (this) {
			if (shutdown) {
				throw new RejectedExecutionException("executor shut down");
			}
			running++;
		}
		try {
			command.run();
		} finally {
			synchronized (this) {
				running--;
				notifyAll();
			}
		}
	}

	@Override
	public boolean isShutdown() {
		return shutdown;
	}

	@Override
	public synchronized boolean isTerminated() {
		return shutdown && running == 0;
	}

	@Override
	public synchronized void shutdown() {
		shutdown = true;
		notifyAll();
	}

	@Override
	public List<Runnable> shutdownNow() {
		shutdown();
		// Nothing is ever queued, so there are no pending tasks to return.
		return Collections.emptyList();
	}
}
