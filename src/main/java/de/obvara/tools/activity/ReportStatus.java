package de.obvara.tools.activity;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.BaseProgressMonitor;
import de.obvara.tools.progress.IProgressMonitor;

/**
 * An activity that shows the progress of some work to the user: a message, the task and sub task
 * names and the work done. Ending the progress ends the activity.
 */
public class ReportStatus<R> extends CommonActivity<R, IActivity<?>> implements IProgressMonitor {

	private IMessage message;

	private final BaseProgressMonitor progress = new BaseProgressMonitor();

	public ReportStatus(IActivity<?> parent) {
		super(parent);
	}

	@Override
	public void begin(String name, float totalWork) {
		progress.begin(name, totalWork);
		// Every change calls touch so that observers of the activity see the new state.
		touch();
	}

	@Override
	public void cancel() {
		// The monitor is marked first, so that work polling isCancelled stops even before the
		// activity itself ends.
		progress.setCancelled(true);
		super.cancel();
	}

	@Override
	public void end() {
		progress.end();
		// Ending the progress also finishes the activity; no result value is passed.
		finish();
	}

	public String getFullName() {
		return progress.getFullName();
	}

	public synchronized IMessage getMessage() {
		return message;
	}

	public String getPhase() {
		return progress.getName();
	}

	public String getSubTaskName() {
		return progress.getSubTaskName();
	}

	public float getWorkedPercent() {
		return progress.getWorkedPercent();
	}

	@Override
	public boolean isCancelled() {
		// A cancel on either the monitor or the activity counts.
		return progress.isCancelled() || super.isCancelled();
	}

	public synchronized void setMessage(IMessage message) {
		this.message = message;
		touch();
	}

	@Override
	public void subTask(String name) {
		progress.subTask(name);
		touch();
	}

	@Override
	public void worked(float work) {
		progress.worked(work);
		touch();
	}
}
