package de.obvara.tools.reporter;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.BaseProgressMonitor;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Holds the application wide reporter. The default one (this class) writes the reports to the
 * log; a user interface sets its own with {@link #set(IReporter)}.
 */
public class Reporter implements IReporter {

	/**
	 * Never null: set(null) puts back a logging instance.
	 */
	private static IReporter active = new Reporter();

	private static final ILogger Log = LogTools.getLogger(Reporter.class);

	public static synchronized IReporter get() {
		return active;
	}

	public static synchronized void set(IReporter reporter) {
		// Passing null restores the default, so get() always has a reporter to return.
		active = reporter == null ? new Reporter() : reporter;
	}

	@Override
	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		// A null message is logged with an empty name.
		final String name = message == null ? "" : message.getString(); //$NON-NLS-1$
		Log.info("activity start: {}", name); //$NON-NLS-1$
		return new BaseProgressMonitor() {
			@Override
			public synchronized void end() {
				// The end is logged only after the base monitor has ended.
				super.end();
				Log.info("activity end: {}", name); //$NON-NLS-1$
			}
		};
	}

	@Override
	public void reportError(String title, String message, Throwable throwable, int flags) {
		// Flags are ignored here; a log cannot ask for the user's attention.
		Log.log(Level.SEVERE, title + ": " + message, throwable); //$NON-NLS-1$
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		Log.info("{}: {}", title, message); //$NON-NLS-1$
	}

	@Override
	public void reportStatus(String message, int flags) {
		Log.info("status: {}", message); //$NON-NLS-1$
	}
}
