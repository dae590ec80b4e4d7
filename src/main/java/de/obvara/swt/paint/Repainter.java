package de.obvara.swt.paint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * Runs {@link RepaintTask}s one after the other in a background thread; scheduling a task
 * cancels the one pending or running, so only the latest repaint is finished. The painting
 * itself is done by the painter given.
 */
public class Repainter {

	private RepaintTask<?> current;

	private Future<?> currentFuture;

	private final ExecutorService executor;

	private final Consumer<RepaintTask<?>> painter;

	public Repainter(Consumer<RepaintTask<?>> painter) {
		this.painter = painter;
		// A single thread, so tasks never paint at the same time. It is a daemon, so it does not
		// keep the JVM running.
		this.executor = Executors.newSingleThreadExecutor(r -> {
			Thread thread = new Thread(r, "repainter"); //$NON-NLS-1$
			thread.setDaemon(true);
			return thread;
		});
	}

	/**
	 * Cancel the task pending or running.
	 */
	public synchronized void cancel() {
		if (current != null) {
			// The flag stops a task that is already painting; cancelling the future drops a
			// pending one.
			current.cancel();
			currentFuture.cancel(true);
			current = null;
			currentFuture = null;
		}
	}

	/**
	 * Cancel the tasks and stop the thread.
	 */
	public void dispose() {
		cancel();
		executor.shutdownNow();
	}

	/**
	 * Paint the task (called in the background thread).
	 */
	protected void paint(RepaintTask<?> task) {
		painter.accept(task);
	}

	/**
	 * Run the task, cancelling the one before.
	 */
	public synchronized void schedule(RepaintTask<?> task) {
		cancel();
		// After dispose, scheduling does nothing, because submitting to a shut-down executor would
		// throw.
		if (executor.isShutdown()) {
			return;
		}
		current = task;
		currentFuture = executor.submit(task);
	}
}
