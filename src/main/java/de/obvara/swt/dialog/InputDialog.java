package de.obvara.swt.dialog;

import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * "Prompt" dialog.
 * <p>
 * This dialog asks the user to enter a value.
 * 
 */
public class InputDialog extends Dialog {

	private String title;

	private String message;

	private String label;

	private boolean password;

	private String value = ""; //$NON-NLS-1$

	private boolean multiline = false;

	private Button okButton;

	private Text text;

	private Text errorMessageText;

	/**
	 * Creates an input dialog with OK and Cancel buttons.
	 * 
	 * @param parentShell
	 *            The parent shell
	 * @param title
	 *            The dialog title
	 * @param message
	 *            The message
	 * @param label
	 *            The label in front of the input area
	 * @param value
	 *            The initial input value
	 */
	public InputDialog(Shell parentShell, String title, String message,
			String label, String value, boolean password) {
		super(parentShell);
		this.title = title;
		this.message = message;
		// Null is normalized to an empty string so the text box can always be filled.
		if (value == null) {
			this.value = ""; //$NON-NLS-1$
		} else {
			this.value = value;
		}
		this.label = label;
		this.password = password;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// On OK the typed text becomes the value; any other button sets it to null, so callers
			// can tell cancel from an empty entry.
			value = text.getText();
		} else {
			value = null;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (title != null) {
			newShell.setText(title);
		}
		SWTTools.configureShell(newShell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		//
		text.setFocus();
		if (value != null) {
			text.setText(value);
			text.selectAll();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// create composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		applyDialogFont(composite);

		// create message
		if (message != null) {
			Label midLabel = new Label(composite, SWT.NONE | SWT.WRAP);
			midLabel.setText(message);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.horizontalSpan = 2;
			data.widthHint = convertHorizontalDLUsToPixels(300);
			midLabel.setLayoutData(data);
			midLabel.setFont(parent.getFont());
		}

		// create label
		int span = 2;
		if (label != null) {
			Label midLabel = new Label(composite, SWT.NONE | SWT.WRAP);
			midLabel.setText(label);
			GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			span -= 1;
			midLabel.setLayoutData(data);
			midLabel.setFont(parent.getFont());
		}

		// create text box
		int style = SWT.BORDER;
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, span, 1);
		// Password takes precedence: a password field is always single-line even if multiline is
		// set.
		if (password) {
			style |= SWT.PASSWORD;
		} else if (isMultiline()) {
			style |= SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL;
			data.minimumHeight = 100;
			data.heightHint = 100;
		} else {
			style |= SWT.SINGLE;
		}
		text = new Text(composite, style);
		text.setLayoutData(data);

		// create error message text
		errorMessageText = new Text(composite, SWT.READ_ONLY);
		GridData errorData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
				1);
		errorMessageText.setLayoutData(errorData);
		errorMessageText.setBackground(errorMessageText.getDisplay()
				.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		return composite;
	}

	protected Button getOkButton() {
		return okButton;
	}

	protected Text getText() {
		return text;
	}

	/**
	 * Returns the string typed into this input dialog.
	 * 
	 * @return the input string
	 */
	public String getValue() {
		return value;
	}

	public boolean isMultiline() {
		return multiline;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Sets the error message text. Use <code>null</code> to clear it.
	 * 
	 * Enables or disables the OK button when an error message is cleared or
	 * set.
	 * 
	 * @param errorMessage
	 *            the new error message
	 */
	public void setErrorMessage(String errorMessage) {
		// Null clears the message and re-enables OK; any non-null message, even empty, disables
		// it.
		errorMessageText.setText(errorMessage == null ? "" : errorMessage); //$NON-NLS-1$
		okButton.setEnabled(errorMessage == null);
		// force the ok button to be evaluated
		errorMessageText.getParent().update();
	}

	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

}
