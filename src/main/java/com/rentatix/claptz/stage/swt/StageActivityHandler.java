/*
 * Shows confirmation requests from activities as SWT message boxes and hands the chosen option
 * back to the request. activityEnter ignores any other activity and a disposed display, then runs
 * ask on the display's thread: directly when already there, else queued through asyncExec, so a
 * caller on another thread returns before the user answers. ask turns the request's options into
 * SWT button style bits and maps the pressed button back to an option.
 */
package com.rentatix.claptz.stage.swt;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.RequestConfirmation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user of the stage window: a {@link RequestConfirmation} is shown as a message box
 * with its options and ended with the option chosen.
 */
public class StageActivityHandler implements IActivityHandler {

	private final Display display;

	public StageActivityHandler(Display display) {
		this.display = display;
	}

	@Override
	public <R> void activityEnter(IActivity<R> activity) {
		if (!(activity instanceof RequestConfirmation) || display.isDisposed()) {
			return;
		}
		RequestConfirmation request = (RequestConfirmation) activity;
		Runnable ask = () -> request.choose(ask(request));
		// SWT widgets may only be used on the display's thread; asyncExec queues the runnable
		// without waiting for it.
		if (display.getThread() == Thread.currentThread()) {
			ask.run();
		} else {
			display.asyncExec(ask);
		}
	}

	protected int ask(RequestConfirmation request) {
		// Parent shell is the active one, else the first open one, else a temporary shell that is
		// disposed once the box closes.
		Shell shell = display.getActiveShell();
		if (shell == null && display.getShells().length > 0) {
			shell = display.getShells()[0];
		}
		boolean ownShell = shell == null;
		if (ownShell) {
			shell = new Shell(display);
		}
		int style = request.getStyle() == RequestConfirmation.STYLE_ERROR ? SWT.ICON_ERROR
				: request.getStyle() == RequestConfirmation.STYLE_WARNING ? SWT.ICON_WARNING : SWT.ICON_INFORMATION;
		// Each row pairs a request option with its SWT button bit; the table is read both ways,
		// options to style bits here and the answer back to an option below.
		int[][] buttons = { { RequestConfirmation.OPTION_OK, SWT.OK }, { RequestConfirmation.OPTION_CANCEL, SWT.CANCEL },
				{ RequestConfirmation.OPTION_YES, SWT.YES }, { RequestConfirmation.OPTION_NO, SWT.NO } };
		for (int option : request.getOptions()) {
			for (int[] button : buttons) {
				if (button[0] == option) {
					style |= button[1];
				}
			}
		}
		MessageBox box = new MessageBox(shell, style);
		box.setText(request.getTitle() == null ? "" : request.getTitle().getString()); //$NON-NLS-1$
		box.setMessage(request.getMessage() == null ? "" : request.getMessage().getString()); //$NON-NLS-1$
		int answer;
		try {
			answer = box.open();
		} finally {
			if (ownShell) {
				shell.dispose();
			}
		}
		for (int[] button : buttons) {
			if (button[1] == answer) {
				return button[0];
			}
		}
		// An answer matching no row counts as cancel.
		return RequestConfirmation.OPTION_CANCEL;
	}
}
