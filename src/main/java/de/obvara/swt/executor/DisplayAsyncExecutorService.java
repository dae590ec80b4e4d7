/*
 * Hands each accepted task to the display's asyncExec, wrapped so that done runs after it, and
 * counts it in pending until then. Pending and shutdown are guarded by this object's monitor, and
 * the notifyAll in done and shutdown wakes awaitTermination to check isTerminated again. Shutdown
 * only stops new tasks: queued ones still run.
 */
package de.obvara.swt.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;

/**
 * An executor service running its tasks later in the display's thread. Shut down, it takes no
 * more tasks; it is terminated once the tasks taken ran.
 */
public class DisplayAsyncExecutorService extends AbstractExecutorService {

	private final Display display;

	/**
	 * Tasks accepted and not yet finished, raised under the lock before the hand-off.
	 */
	private int pending;

	private boolean shutdown;

	public DisplayAsyncExecutorService(Display display) {
		this.display = display;
	}

	@Override
	public synchronized boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		long end = System.nanoTime() + unit.toNanos(timeout);
		while (!isTerminated()) {
			long left = end - System.nanoTime();
			if (left <= 0) {
				return false;
			}
			// Releases the monitor while waiting and loops, since a wake-up may come with tasks
			// still pending.
			TimeUnit.NANOSECONDS.timedWait(this, left);
		}
		return true;
	}

	@Override
	public void execute(Runnable command) {
		synchronized (this) {
			if (shutdown) {
				throw new RejectedExecutionException("shut down"); //$NON-NLS-1$
			}
			if (display == null || display.isDisposed()) {
				throw new RejectedExecutionException("no display"); //$NON-NLS-1$
			}
			pending++;
		}
		try {
			display.asyncExec(() -> {
				try {
					command.run();
				} finally {
					done();
				}
			});
		} catch (RuntimeException e) {
			// The task was never queued, so its count is taken back before rejecting.
			done();
			throw new RejectedExecutionException(e);
		}
	}

	private synchronized void done() {
		pending--;
		notifyAll();
	}

	public Display getDisplay() {
		return display;
	}

	@Override
	public synchronized boolean isShutdown() {
		return shutdown;
	}

	@Override
	public synchronized boolean isTerminated() {
		// Once the display is disposed, tasks still counted are no longer waited for.
		return shutdown && (pending <= 0 || display.isDisposed());
	}

	@Override
	public synchronized void shutdown() {
		shutdown = true;
		notifyAll();
	}

	@Override
	public List<Runnable> shutdownNow() {
		shutdown();
		return new ArrayList<>();
	}
}
