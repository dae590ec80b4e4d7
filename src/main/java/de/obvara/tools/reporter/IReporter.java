package de.obvara.tools.reporter;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;

/**
 * Tells the user about activities, errors, messages and status. Flags: 1 asks for the user's
 * attention by interaction, 2 by a signal.
 */
public interface IReporter {

	/**
	 * Returns the monitor through which the started activity reports its progress and learns of
	 * cancellation.
	 */
	public IProgressMonitor reportActivityStart(IMessage message, int flags);

	public void reportError(String title, String message, Throwable throwable, int flags);

	public void reportMessage(String title, String message, int flags);

	public void reportStatus(String message, int flags);
}
