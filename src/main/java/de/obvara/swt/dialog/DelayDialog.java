package de.obvara.swt.dialog;

import de.obvara.tools.message.IMessageBundle;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * dialog with delayed ok button
 */
public class DelayDialog extends Dialog {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private int currentDelay = 0;

	private String message;

	private String title;

	private Label timeLabel;

	private Label continueLabel;

	private Button okButton;

	public DelayDialog(Shell parentShell, String title, String message,
			int pInitialDelay) {
		super(parentShell);
		this.title = title;
		this.message = message;
		currentDelay = pInitialDelay;
	}

	/**
	 * notifies that the window's constructor has completed. This method can be
	 * used to configure the shell before it is opened.
	 * 
	 * @param shell
	 *            the shell
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		// OK stays disabled until the countdown ends in enableContinue.
		okButton.setEnabled(false);
	}

	/**
	 * creates and returns the contents of the dialog area: the message, the
	 * remaining time and the continue hint.
	 * 
	 * @param parent
	 *            the parent composite to contain the dialog area
	 * @return the dialog area control
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		final Label messageLabel = new Label(composite, SWT.WRAP);
		messageLabel.setText(message);
		GridData labelData = new GridData(GridData.VERTICAL_ALIGN_CENTER
				| GridData.HORIZONTAL_ALIGN_CENTER
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		// A width hint of 300 dialog units lets the SWT.WRAP labels wrap instead of growing the
		// dialog.
		labelData.widthHint = convertHorizontalDLUsToPixels(300);
		messageLabel.setLayoutData(labelData);
		messageLabel.setFont(parent.getFont());
		timeLabel = new Label(composite, SWT.WRAP);
		updateTimeLabel();
		labelData = new GridData(GridData.VERTICAL_ALIGN_CENTER
				| GridData.HORIZONTAL_ALIGN_CENTER
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		labelData.widthHint = convertHorizontalDLUsToPixels(300);
		timeLabel.setLayoutData(labelData);
		timeLabel.setFont(parent.getFont());
		continueLabel = new Label(composite, SWT.WRAP);
		continueLabel
				.setText(Msg.getString("DelayDialog.ContinueLabel")); //$NON-NLS-1$
		labelData = new GridData(GridData.VERTICAL_ALIGN_CENTER
				| GridData.HORIZONTAL_ALIGN_CENTER
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		labelData.widthHint = convertHorizontalDLUsToPixels(300);
		continueLabel.setLayoutData(labelData);
		continueLabel.setFont(parent.getFont());
		continueLabel.setEnabled(false);
		applyDialogFont(composite);
		return composite;
	}

	protected void enableContinue() {
		continueLabel.setEnabled(true);
		okButton.setEnabled(true);
	}

	protected Button getOkButton() {
		return okButton;
	}

	/**
	 * The countdown is queued on the UI thread and runs once super.open starts the event loop.
	 */
	public int open() {
		// counts the delay down, then enables the ok button
		final Runnable updateTime = new Runnable() {
			public void run() {
				// Each step is rescheduled with a one second timer, so the dialog keeps repainting
				// and responding during the countdown. A delay of 0 or less enables OK at once.
				if (timeLabel == null || timeLabel.isDisposed()) {
					return;
				}
				updateTimeLabel();
				if (currentDelay > 0) {
					currentDelay--;
					timeLabel.getDisplay().timerExec(1000, this);
				} else {
					enableContinue();
				}
			}
		};
		Display display = Display.getDefault();
		display.asyncExec(updateTime);
		return super.open();
	}

	protected void updateTimeLabel() {
		// Shows the remaining seconds. It relies on timeLabel existing, so it is only valid after
		// createDialogArea.
		timeLabel.setText(Msg.getString("DelayDialog.TimeLabel", new Object[] { String.valueOf(currentDelay) })); //$NON-NLS-1$
	}

}
