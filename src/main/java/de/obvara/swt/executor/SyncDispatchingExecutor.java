package de.obvara.swt.executor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import org.eclipse.swt.widgets.Display;

/**
 * Hands each task to another executor and waits until it ran. A caller in a display thread keeps
 * dispatching the display's events while it waits, so a task needing that display does not
 * deadlock. An unchecked exception of the task is thrown to the caller.
 */
public class SyncDispatchingExecutor implements Executor {

	private final Executor target;

	public SyncDispatchingExecutor(Executor target) {
		this.target = target;
	}

	@Override
	public void execute(Runnable command) {
		// Null when the caller is not a display thread; the caller then simply blocks in get.
		Display display = Display.getCurrent();
		FutureTask<Object> task = new FutureTask<Object>(command, null) {
			@Override
			protected void done() {
				if (display != null && !display.isDisposed()) {
					// Wakes the display from sleep, so the loop sees that the task has finished.
					display.wake();
				}
			}
		};
		target.execute(task);
		if (display != null) {
			// Dispatching keeps the caller's display responsive while the task runs, and stops if
			// the display is disposed.
			while (!task.isDone() && !display.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
		try {
			task.get();
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the call returns without the task's outcome.
			Thread.currentThread().interrupt();
		} catch (CancellationException e) {
			// nothing more to wait for
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		}
	}

	public Executor getTarget() {
		return target;
	}
}
