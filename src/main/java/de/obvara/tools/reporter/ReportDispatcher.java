/*
 * Fans each report out to the registered reporters in the order they were added. An activity start
 * asks every reporter for a progress monitor and wraps the non-null ones in one monitor that
 * forwards each call to all of them. The owner is only stored and returned.
 */
package de.obvara.tools.reporter;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every report on to the reporters added to it.
 */
public class ReportDispatcher implements IReporter {

	/**
	 * A progress monitor that forwards to the monitors of all reporters.
	 */
	protected static class DispatchingMonitor implements IProgressMonitor {

		/**
		 * Empty when no reporter returned a monitor; then every call does nothing and isCancelled
		 * answers false.
		 */
		private final List<IProgressMonitor> monitors;

		protected DispatchingMonitor(List<IProgressMonitor> monitors) {
			this.monitors = monitors;
		}

		@Override
		public void begin(String name, float totalWork) {
			for (IProgressMonitor monitor : monitors) {
				monitor.begin(name, totalWork);
			}
		}

		@Override
		public void end() {
			for (IProgressMonitor monitor : monitors) {
				monitor.end();
			}
		}

		@Override
		public boolean isCancelled() {
			// Cancelled as soon as any one monitor is; later monitors are not asked.
			for (IProgressMonitor monitor : monitors) {
				if (monitor.isCancelled()) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void subTask(String name) {
			for (IProgressMonitor monitor : monitors) {
				monitor.subTask(name);
			}
		}

		@Override
		public void worked(float work) {
			for (IProgressMonitor monitor : monitors) {
				monitor.worked(work);
			}
		}
	}

	private final Object owner;

	/**
	 * Copy-on-write, so each dispatch loop walks a snapshot, and reporters may be added or removed
	 * meanwhile without a ConcurrentModificationException.
	 */
	private final List<IReporter> reporters = new CopyOnWriteArrayList<IReporter>();

	public ReportDispatcher(Object owner) {
		super();
		this.owner = owner;
	}

	public void addReporter(IReporter reporter) {
		// Null and already registered reporters (by equals) are skipped, so a reporter receives
		// each report once.
		if (reporter != null && !reporters.contains(reporter)) {
			reporters.add(reporter);
		}
	}

	public Object getOwner() {
		return owner;
	}

	public List<IReporter> getReporters() {
		// A copy; changing it leaves the registrations untouched.
		return new ArrayList<IReporter>(reporters);
	}

	public void removeReporter(IReporter reporter) {
		reporters.remove(reporter);
	}

	@Override
	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		List<IProgressMonitor> monitors = new ArrayList<IProgressMonitor>();
		for (IReporter reporter : reporters) {
			IProgressMonitor monitor = reporter.reportActivityStart(message, flags);
			if (monitor != null) {
				monitors.add(monitor);
			}
		}
		return new DispatchingMonitor(monitors);
	}

	@Override
	public void reportError(String title, String message, Throwable throwable, int flags) {
		for (IReporter reporter : reporters) {
			reporter.reportError(title, message, throwable, flags);
		}
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		for (IReporter reporter : reporters) {
			reporter.reportMessage(title, message, flags);
		}
	}

	@Override
	public void reportStatus(String message, int flags) {
		for (IReporter reporter : reporters) {
			reporter.reportStatus(message, flags);
		}
	}
}
