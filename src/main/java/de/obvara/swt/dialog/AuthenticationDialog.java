package de.obvara.swt.dialog;

import de.obvara.swt.control.UserPasswordControl;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * User name and credential dialog.
 */
public class AuthenticationDialog extends Dialog {
	/**
	 * The title and prompt texts come from this bundle by key.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	//
	// output
	//
	private char[] password;

	private String username;

	//
	// input
	//
	private String realm;

	//
	// gui stuff
	//
	private UserPasswordControl userPasswordControl;

	public AuthenticationDialog(Shell parentShell) {
		this(parentShell, null);
	}

	public AuthenticationDialog(Shell parentShell, String realm) {
		super(parentShell);
		this.realm = realm;
	}

	/**
	 * Hook method that is called to configure the shell. This method is called
	 * immediately after the shell has been created and before
	 * <code>createContents</code> is called for the first time.
	 * 
	 * @param shell
	 *            the shell to configure
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		SWTTools.configureShell(shell);
		shell.setText(Msg.getString("AuthenticationDialog.Title")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Label label = new Label(composite, SWT.NONE);
		int characterLength = 0;
		if (realm != null) {
			characterLength = realm.length();
		}
		// The realm length is passed next to the realm, so the message format can vary with
		// whether a realm exists. A null realm gives a length of 0.
		label.setText(Msg.getString(
				"AuthenticationDialog.LabelPrompt", characterLength, realm)); //$NON-NLS-1$
		userPasswordControl = new UserPasswordControl(composite, SWT.NONE);
		userPasswordControl.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
				true, false));
		// This pre-fills the name only if setUsername was called before open.
		userPasswordControl.setUserName(getUsername());
		return composite;
	}

	public char[] getPassword() {
		// Returns a copy so callers cannot modify the stored array. It throws NullPointerException
		// if OK was never pressed.
		return password.clone();
	}

	public String getUsername() {
		return username;
	}

	@Override
	protected void okPressed() {
		// Outputs are captured before super.okPressed disposes the controls.
		password = userPasswordControl.getPassword().toCharArray();
		username = userPasswordControl.getUserName();
		super.okPressed();
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
