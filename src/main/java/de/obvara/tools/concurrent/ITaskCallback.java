package de.obvara.tools.concurrent;

/**
 * Told about the end of an asynchronous task.
 *
 * @param <R>
 *            the result type of the task
 */
public interface ITaskCallback<R> {

	/**
	 * The task ended with an exception or was cancelled.
	 */
	public void failed(TaskFailed exception);

	/**
	 * The task ended with its result.
	 */
	public void finished(R result);
}
