package de.obvara.tools.concurrent;

import java.util.concurrent.CancellationException;

/**
 * The failure of an asynchronous task as reported to its {@link ITaskCallback}; the cause is
 * the exception the task ended with ({@link CancellationException} when it was cancelled).
 */
public class TaskFailed extends Exception {

	private static final long serialVersionUID = 1L;

	public TaskFailed(Throwable cause) {
		// The message is the cause's message, or the text "null" if it has none.
		super(cause == null ? "task failed" : String.valueOf(cause.getMessage()), cause);
	}

	public boolean isCancelled() {
		return getCause() instanceof CancellationException;
	}
}
