package de.obvara.tools.concurrent;

/**
 * Something running that is ended from outside: finished, failed or cancelled.
 */
public interface ICompletable {

	public void cancel();

	public void fail(Throwable throwable);

	public void finish();

	/**
	 * True once finished, failed or cancelled; ForwardFailure then leaves it alone.
	 */
	public boolean isDone();
}
