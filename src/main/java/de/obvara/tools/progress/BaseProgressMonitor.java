package de.obvara.tools.progress;

/**
 * Keeps the state of a progress: task name, sub task, total and done work, cancel request.
 */
public class BaseProgressMonitor implements IProgressMonitor {

	/**
	 * begin() does not reset this, so a cancel request outlives a restart; only setCancelled
	 * changes it.
	 */
	private boolean cancelled;

	private boolean ended;

	private String name;

	private String subTaskName;

	private float totalWork;

	private float workedTotal;

	/**
	 * Starts over: clears work done, sub task and the ended flag.
	 */
	@Override
	public synchronized void begin(String name, float totalWork) {
		this.name = name;
		this.totalWork = totalWork;
		this.workedTotal = 0;
		this.subTaskName = null;
		this.ended = false;
	}

	@Override
	public synchronized void end() {
		ended = true;
		// With an unknown total (0 or less) the reported work stays as it was.
		if (totalWork > 0) {
			workedTotal = totalWork;
		}
	}

	/**
	 * The task name followed by the sub task name.
	 */
	public synchronized String getFullName() {
		if (subTaskName == null || subTaskName.length() == 0) {
			return name == null ? "" : name; //$NON-NLS-1$
		}
		if (name == null || name.length() == 0) {
			return subTaskName;
		}
		return name + " - " + subTaskName; //$NON-NLS-1$
	}

	public synchronized String getName() {
		return name;
	}

	public synchronized String getSubTaskName() {
		return subTaskName;
	}

	public synchronized float getTotalWork() {
		return totalWork;
	}

	public synchronized float getWorked() {
		return workedTotal;
	}

	/**
	 * The work done in percent of the total (0 when the total is unknown).
	 */
	public synchronized float getWorkedPercent() {
		// For example, 30 done of 120 gives 25. Reports beyond the total are capped at 100.
		if (totalWork <= 0) {
			return 0;
		}
		return Math.min(100f, workedTotal * 100f / totalWork);
	}

	@Override
	public synchronized boolean isCancelled() {
		return cancelled;
	}

	public synchronized boolean isEnded() {
		return ended;
	}

	public synchronized void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public synchronized void subTask(String name) {
		this.subTaskName = name;
	}

	/**
	 * Adds to the running sum; nothing here bounds it.
	 */
	@Override
	public synchronized void worked(float work) {
		workedTotal += work;
	}
}
