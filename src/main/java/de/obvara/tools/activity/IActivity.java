package de.obvara.tools.activity;

import java.util.concurrent.ExecutionException;

/**
 * A unit of work that is entered, may involve the user, and ends finished (with a result),
 * failed or cancelled. Activities may be nested (a parent).
 */
public interface IActivity<R> {

	/**
	 * Ends the activity as cancelled instead of finished or failed.
	 */
	public void cancel();

	/**
	 * Starts the activity.
	 */
	public void enter();

	/**
	 * Waits for the end and returns the result.
	 */
	public R get() throws InterruptedException, ExecutionException;

	public String getLogLabel();

	/**
	 * The enclosing activity, or null for a top-level one.
	 */
	public IActivity<?> getParent();

	/**
	 * True once the activity has finished, failed or been cancelled.
	 */
	public boolean isDone();
}
