/*
 * Prompts for a password in a JFace input dialog whose text field masks its input, opened on the
 * default parent shell through the toolkit's invokeNow. In silent mode it returns null without
 * asking. Text entered and confirmed with OK is wrapped by Secret.hide; any other outcome of the
 * dialog returns null.
 */
package com.rentatix.claptz.tools.ui.swt;

import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user for a password in a dialog; <code>null</code> if cancelled or without a user
 * interface.
 */
public class SWTPasswordProvider implements IPasswordProvider {

	private final String title;

	private final String message;

	/**
	 * Default title and prompt.
	 */
	public SWTPasswordProvider() {
		this("Password", "Enter the password:"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public SWTPasswordProvider(String title, String message) {
		this.title = title;
		this.message = message;
	}

	@Override
	public Secret getPassword() {
		if (Toolkit.get().isSilent()) {
			return null;
		}
		// An array slot lets the lambda hand the result back to this method.
		Secret[] result = { null };
		Toolkit.get().invokeNow(() -> {
			Shell shell = SWTStageTools.getParentShellOrDefault();
			InputDialog dialog = new InputDialog(shell, title, message, "", null) { //$NON-NLS-1$
				@Override
				protected int getInputTextStyle() {
					return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
				}

			};
			if (dialog.open() == Window.OK) {
				result[0] = Secret.hide(dialog.getValue().toCharArray());
			}
		});
		return result[0];
	}

}
