package de.obvara.tools.progress;

/**
 * Follows the progress of a piece of work: begin with the total amount, report work done and
 * sub tasks, end. Whoever watches may ask to cancel.
 */
public interface IProgressMonitor {

	/**
	 * The work amounts are floats, so fractional steps can be reported.
	 */
	public void begin(String name, float totalWork);

	public void end();

	public boolean isCancelled();

	public void subTask(String name);

	/**
	 * An increment, added to what was reported before.
	 */
	public void worked(float work);
}
