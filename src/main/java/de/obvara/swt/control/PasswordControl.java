package de.obvara.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;

/**
 * A password field with a label and a line reporting a wrong password.
 */
public class PasswordControl extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final Label message;

	private final Text password;

	public PasswordControl(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		Label label = new Label(this, SWT.NONE);
		label.setText(Msg.getString("PasswordControl.password")); //$NON-NLS-1$
		password = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		password.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		message = new Label(this, SWT.WRAP);
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Any edit of the password clears the wrong-password line.
		password.addModifyListener(e -> message.setText("")); //$NON-NLS-1$
	}

	public void clearPassword() {
		password.setText(""); //$NON-NLS-1$
	}

	/**
	 * The password typed, hidden in a {@link Secret}.
	 */
	public Secret getPassword() {
		// The text is read as a char array, not as a String.
		return Secret.hide(password.getTextChars());
	}

	public Text getPasswordText() {
		return password;
	}

	/**
	 * Tell the user the password was wrong and let him type it again.
	 */
	public void reportWrongPassword() {
		message.setText(Msg.getString("PasswordControl.wrongPassword")); //$NON-NLS-1$
		message.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
		// Selecting all lets the next keystroke replace the wrong password.
		password.selectAll();
		password.setFocus();
		// Re-layout gives the newly filled, wrapping message line its height.
		layout(true);
	}

	@Override
	public boolean setFocus() {
		// Focus goes to the field itself rather than to the composite.
		return password.setFocus();
	}
}
