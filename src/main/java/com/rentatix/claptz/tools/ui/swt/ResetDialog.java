package com.rentatix.claptz.tools.ui.swt;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog with OK, Cancel and a Reset button: the values are shown
 * ({@link #initializeValues()}) when the dialog area is created and again on Reset, and written
 * back on OK ({@link #commitValues()}; <code>false</code> keeps the dialog open).
 */
public abstract class ResetDialog extends Dialog {

	/**
	 * CLIENT_ID + 1 keeps this id clear of the standard JFace button ids.
	 */
	public static final int RESET_ID = IDialogConstants.CLIENT_ID + 1;

	protected ResetDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Create the controls of the dialog area.
	 */
	protected abstract Control basicCreateDialogArea(Composite parent);

	@Override
	protected void buttonPressed(int buttonId) {
		// Reset reloads the values and returns, so the dialog stays open.
		if (buttonId == RESET_ID) {
			initializeValues();
			return;
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Write the values of the controls back; <code>false</code> if they are not acceptable.
	 */
	protected boolean commitValues() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		String title = getTitle();
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Reset is created before super adds OK and Cancel, so it comes first in the button bar.
		createButton(parent, RESET_ID, getResetLabel(), false);
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		basicCreateDialogArea(area);
		// The values can be loaded only after basicCreateDialogArea has created the controls.
		initializeValues();
		return area;
	}

	public Button getResetButton() {
		return getButton(RESET_ID);
	}

	protected String getResetLabel() {
		return "&Reset"; //$NON-NLS-1$
	}

	/**
	 * The title of the dialog's window, <code>null</code> for none.
	 */
	protected String getTitle() {
		return null;
	}

	/**
	 * Show the current values in the controls.
	 */
	protected void initializeValues() {
		// no values of its own
	}

	@Override
	protected void okPressed() {
		// If commitValues returns false, the dialog stays open with the entered values.
		if (commitValues()) {
			super.okPressed();
		}
	}

}
