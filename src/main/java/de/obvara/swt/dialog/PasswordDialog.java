/*
 * Asks for a password through a PasswordControl and optionally checks it with a validator before
 * closing on OK. okPressed stores the control's Secret, then keeps the dialog open and calls
 * reportWrongPassword when the validator rejects the value or throws IOException. getPassword
 * hands the stored Secret out once and forgets it. Subclasses can place widgets before the control
 * through createAdditionalInfo.
 */
package de.obvara.swt.dialog;

import de.obvara.swt.control.PasswordControl;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.IPasswordValidator;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for password dialogs
 * 
 * 
 */
public class PasswordDialog extends Dialog implements IPasswordProvider {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until OK is pressed and again after getPassword; a rejected value also stays here until
	 * replaced.
	 */
	private Secret password;

	private PasswordControl pwControl;

	private IPasswordValidator pwVerifier;

	public PasswordDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void cancelPressed() {
		// Clears the entry in the control; the stored password field is left as it is.
		pwControl.clearPassword();
		super.cancelPressed();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString("PasswordDialog.ShellTitle")); //$NON-NLS-1$
		SWTTools.configureShell(newShell);
	}

	/**
	 * A hook for subclasses to add additional information to the dialog. By
	 * default do nothing.
	 * 
	 * @param composite
	 */
	protected void createAdditionalInfo(Composite composite) {
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns give subclass widgets room side by side, while the password control spans
		// both.
		area.setLayout(new GridLayout(2, false));
		createAdditionalInfo(area);
		pwControl = new PasswordControl(area, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;
		pwControl.setLayoutData(data);

		return area;
	}

	/**
	 * A second call returns null until OK is pressed again.
	 */
	public Secret getPassword() {
		Secret result = password;
		this.password = null;
		return result;
	}

	protected PasswordControl getPwControl() {
		return pwControl;
	}

	public IPasswordValidator getVerifier() {
		return pwVerifier;
	}

	@Override
	protected void okPressed() {
		// Stored before validation, so the validator reads it from the field.
		setPassword(pwControl.getPassword());
		try {
			// Without a validator any input is accepted.
			if (getVerifier() != null) {
				if (!getVerifier().isValid(password)) {
					pwControl.reportWrongPassword();
					return;
				}
			}
		} catch (IOException e) {
			// An IOException from the validator is treated like a rejected password.
			pwControl.reportWrongPassword();
			return;
		}
		super.okPressed();
	}

	protected void setPassword(Secret password) {
		this.password = password;
	}

	public void setVerifier(IPasswordValidator pwVerifier) {
		this.pwVerifier = pwVerifier;
	}

}
