/*
 * Lays out two labelled single-line text fields, user name above password, in a two-column grid
 * with no horizontal margin. The getters return each field's text as a String, and the setters
 * write it, treating null as an empty string.
 */
package de.obvara.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import de.obvara.tools.message.IMessageBundle;

/**
 * Fields for a user name and a password.
 */
public class UserPasswordControl extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final Text password;

	private final Text userName;

	public UserPasswordControl(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		setLayout(layout);
		new Label(this, SWT.NONE).setText(Msg.getString("UserPasswordControl.userName")); //$NON-NLS-1$
		userName = new Text(this, SWT.BORDER | SWT.SINGLE);
		userName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE).setText(Msg.getString("UserPasswordControl.password")); //$NON-NLS-1$
		// SWT.PASSWORD only masks the characters on screen; getPassword still returns them as a
		// plain String.
		password = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		password.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	public String getPassword() {
		return password.getText();
	}

	public String getUserName() {
		return userName.getText();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The enabled state is set on both text fields as well as on the composite.
		super.setEnabled(enabled);
		userName.setEnabled(enabled);
		password.setEnabled(enabled);
	}

	public void setPassword(String value) {
		// Passing null clears the field instead of failing.
		password.setText(value == null ? "" : value); //$NON-NLS-1$
	}

	public void setUserName(String value) {
		userName.setText(value == null ? "" : value); //$NON-NLS-1$
	}
}
