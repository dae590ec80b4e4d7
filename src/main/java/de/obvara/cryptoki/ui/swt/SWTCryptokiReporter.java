/*
 * Shows the start of an activity to the user by beeping, opening a status dialog, or both,
 * depending on bits in the flags. The beep is queued without waiting, while the dialog is opened
 * inside syncExec, so it is open before the caller continues. The dialog does not block, and the
 * ReportStatus it is tied to is returned as the progress monitor. Errors, messages and status
 * reports are ignored.
 */
package de.obvara.cryptoki.ui.swt;

import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.activity.ui.ReportStatusUpdater;
import de.obvara.tools.jface.StateMonitorDialog;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A default reporter for cryptoki smart cards
 *
 */
public class SWTCryptokiReporter implements IReporter {

	public SWTCryptokiReporter() {
		super();
	}

	protected void beep() {
		final Display display = DisplayProvider.get().getDisplay();
		// asyncExec only queues the two beeps on the UI thread, so the reporting thread does not
		// wait for them.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				display.beep();
				display.beep();
			}
		});
	}

	/**
	 * Builds SWT widgets, so it has to run on the UI thread; reportActivityStart calls it from
	 * inside syncExec.
	 */
	protected StateMonitorDialog openStateMonitorDialog(
			final ReportStatus<?> activity) {
		Shell parentShell = SWTToolkit.get().getParentShell();
		parentShell.forceActive();
		final StateMonitorDialog dialog = new StateMonitorDialog(parentShell,
				"PIN entry"); //$NON-NLS-1$
		dialog.setShellStyle(SWT.TITLE | SWT.BORDER | Window.getDefaultOrientation() | SWT.ON_TOP);
		// With blocking off, open returns at once and the dialog stays visible while the activity
		// runs; the updater links it to the activity before it is shown.
		dialog.setBlockOnOpen(false);
		new ReportStatusUpdater(activity, dialog).updateReportStatus();
		dialog.open();
		return dialog;
	}

	@Override
	public IProgressMonitor reportActivityStart(IMessage message, int flags) {
		// Example: flags 3 beeps and opens the dialog, flags 2 only beeps, flags 1 only opens the
		// dialog, and flags 0 does neither.
		final ReportStatus<Object> activity = new ReportStatus<Object>(null);
		// attention requested
		if ((flags & 2) != 0) {
			beep();
		}
		// user interaction requested
		if ((flags & 1) != 0) {
			SWTToolkit.get().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					openStateMonitorDialog(activity);
				}
			});
		}
		// The activity is entered only after syncExec has returned, so any requested dialog is
		// already open.
		activity.enter();
		return activity;
	}

	@Override
	public void reportError(String title, String message, Throwable t, int flags) {
		// no op
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		// no op
	}

	@Override
	public void reportStatus(String message, int flags) {
		// no op
	}
}
