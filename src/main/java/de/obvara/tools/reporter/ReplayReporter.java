/*
 * Records errors, messages and status reports as replay closures in a bounded queue, then
 * dispatches them through the parent class. A reporter added later first receives the recorded
 * reports, oldest first, and is then registered. Activity starts are never recorded.
 */
package de.obvara.tools.reporter;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A dispatcher that remembers the last messages, errors and status reports and replays them to
 * each reporter added later.
 */
public class ReplayReporter extends ReportDispatcher {

	/**
	 * A remembered report.
	 */
	protected interface IReport {
		void replay(IReporter reporter);
	}

	public static final int DEFAULT_CAPACITY = 100;

	private final int capacity;

	/**
	 * The oldest report is at the head. The queue is read and changed only while synchronized on
	 * it.
	 */
	private final Deque<IReport> reports = new ArrayDeque<IReport>();

	public ReplayReporter(Object owner) {
		this(owner, DEFAULT_CAPACITY);
	}

	public ReplayReporter(Object owner, int capacity) {
		super(owner);
		this.capacity = capacity;
	}

	@Override
	public void addReporter(IReporter reporter) {
		List<IReport> replay;
		synchronized (reports) {
			// The snapshot is taken under the lock, so the replay runs without holding it.
			replay = new ArrayList<IReport>(reports);
		}
		for (IReport report : replay) {
			report.replay(reporter);
		}
		// Registration follows the replay, so old reports reach this reporter before any newly
		// dispatched ones.
		super.addReporter(reporter);
	}

	protected void remember(IReport report) {
		synchronized (reports) {
			reports.addLast(report);
			// Drops reports from the head: with capacity 100, the 101st report evicts the oldest,
			// and capacity 0 keeps nothing.
			while (reports.size() > capacity) {
				reports.removeFirst();
			}
		}
	}

	@Override
	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		return super.reportActivityStart(message, flags);
	}

	@Override
	public void reportError(final String title, final String message, final Throwable throwable, final int flags) {
		remember(reporter -> reporter.reportError(title, message, throwable, flags));
		super.reportError(title, message, throwable, flags);
	}

	@Override
	public void reportMessage(final String title, final String message, final int flags) {
		remember(reporter -> reporter.reportMessage(title, message, flags));
		super.reportMessage(title, message, flags);
	}

	@Override
	public void reportStatus(final String message, final int flags) {
		remember(reporter -> reporter.reportStatus(message, flags));
		super.reportStatus(message, flags);
	}
}
