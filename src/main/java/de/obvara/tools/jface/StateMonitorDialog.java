/*
 * Shows a modal, button-less dialog with a message and a stacked progress area that reports status
 * updates until a clear request closes it. The two updateStatus variants store the message and
 * progress in fields first, so values reported before the shell exists are applied later when
 * createDialogArea and createCustomArea build the widgets. When the shell is live, each update
 * runs its widget changes through Toolkit's invokeNow, swaps the visible bar, re-packs the shell
 * and drains pending display events so the change is painted. The progress value -1 selects the
 * indeterminate bar; any other value selects the 0 to 100 bar.
 */
package de.obvara.tools.jface;

import de.obvara.tools.activity.ui.IReportStatusUI;
import de.obvara.tools.activity.ui.ReportStatusUpdater;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to inform the user of a system state change.
 * 
 * The dialog is specialized to listen for progress reports and show this
 * information to the user until the status is cleared, which closes the
 * dialog again.
 * 
 */
public class StateMonitorDialog extends IconAndMessageDialog implements
		IReportStatusUI {

	/**
	 * Indeterminate bar shown while no numeric progress is known.
	 */
	private ProgressBar activityBar;

	/**
	 * Holds both bars under a StackLayout, so only its topControl is visible.
	 */
	private Composite stackComposite;

	/**
	 * -1 means no numeric progress; a float of 42.7 from updateStatus is stored as 42.
	 */
	private int progress = -1;

	private ProgressBar progressBar;

	private Image image = null;

	private final String title;

	/**
	 * Create a new instance.
	 * 
	 * @param shell
	 *            The parent shell for the dialog.
	 * @param title
	 *            The title of the dialog, may be null.
	 */
	public StateMonitorDialog(Shell shell, String title) {
		// The style omits SWT.CLOSE, and createButtonBar adds no buttons, so the dialog offers no
		// way to dismiss it; closing comes from clearStatus.
		super(shell);
		this.title = title;
		image = getInfoImage();
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE
				| super.getDefaultOrientation());
	}

	/**
	 * The updater argument is ignored; any clear request closes the dialog.
	 */
	public void clearStatus(ReportStatusUpdater updater) {
		Toolkit.get().invokeNow(new Runnable() {

			public void run() {
				close();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		// Returning null leaves the dialog without a button bar.
		return null;
	}

	protected Control createCustomArea(Composite parent) {
		stackComposite = new Composite(parent, SWT.NONE);
		StackLayout layout = new StackLayout();
		stackComposite.setLayout(layout);
		stackComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		activityBar = new ProgressBar(stackComposite, SWT.HORIZONTAL
				| SWT.INDETERMINATE);
		progressBar = new ProgressBar(stackComposite, SWT.HORIZONTAL);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		// Chooses the visible bar from the last reported progress, so updates made before opening
		// take effect here.
		if (progress == -1) {
			layout.topControl = activityBar;
		} else {
			progressBar.setSelection(progress);
			layout.topControl = progressBar;
		}
		return stackComposite;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// createMessageArea only builds messageLabel for a non-null message, and updateStatus
		// writes to that label, so an empty string keeps it present.
		if (message == null) {
			message = "";
		}
		createMessageArea(parent);
		Composite customComposite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(customComposite, 1, true);
		// Spans two columns so the progress area sits under both the icon and the message.
		customComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 2, 1));
		createCustomArea(customComposite);
		return customComposite;
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public int getShellStyle() {
		return super.getShellStyle();
	}

	@Override
	public void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle);
	}

	public void updateStatus(ReportStatusUpdater updater, String message) {
		this.message = message;
		// A text-only update always returns to the indeterminate bar.
		progress = -1;
		final Shell shell = getShell();
		// Before open or after close only the fields change; they are used if the area is built
		// later.
		if (shell == null || shell.isDisposed()) {
			return;
		}
		Toolkit.get().invokeNow(new Runnable() {

			public void run() {
				messageLabel.setText(StateMonitorDialog.this.message);
				// Re-layouts only when the visible bar actually changes.
				if (((StackLayout) stackComposite.getLayout()).topControl != activityBar) {
					((StackLayout) stackComposite.getLayout()).topControl = activityBar;
					stackComposite.layout();
				}
				// Re-packing sizes the shell to the new text; the loop then dispatches events
				// until none are pending, so the repaint happens before returning.
				shell.pack();
				while (shell.getDisplay().readAndDispatch()) {
					;
				}
			}

		});
	}

	public void updateStatus(ReportStatusUpdater updater, String phase,
			String info, float progress) {
		// An empty phase yields just the info, an empty info just the phase; with both, "Copy" and
		// "a.txt" become "Copy", two StringTools.LS separators, then "a.txt".
		if (StringTools.isEmpty(phase)) {
			this.message = info;
		} else if (StringTools.isEmpty(info)) {
			this.message = phase;
		} else {
			this.message = StringTools.join(new String[] { phase, info },
					StringTools.LS + StringTools.LS);
		}
		// Truncates toward zero to fit the bar's 0 to 100 range; a value of 99.9 shows as 99.
		this.progress = (int) progress;
		final Shell shell = getShell();
		if (shell == null || shell.isDisposed()) {
			return;
		}
		Toolkit.get().invokeNow(new Runnable() {

			public void run() {
				messageLabel.setText(StateMonitorDialog.this.message);
				progressBar.setSelection(StateMonitorDialog.this.progress);
				if (((StackLayout) stackComposite.getLayout()).topControl != progressBar) {
					((StackLayout) stackComposite.getLayout()).topControl = progressBar;
					stackComposite.layout();
				}
				shell.pack();
				while (shell.getDisplay().readAndDispatch()) {
					;
				}
			}

		});
	}

}
