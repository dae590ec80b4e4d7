/*
 * Asks the user for a PIN in a modal Swing dialog and returns it as a Secret, or null when the
 * dialog is cancelled or the wait for it fails. A prompter may set a message and title first;
 * without them the defaults "PIN:" and "PIN" are shown. getPassword makes sure the dialog always
 * runs on the event dispatch thread.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * The PIN source of the card explorer: asks for the PIN in a Swing dialog; null if cancelled.
 */
public class SwingPasswordProvider implements IPasswordProvider, IPrompter {

	/**
	 * Holds the resolved string of the last message set, or null for the default.
	 */
	private String message;

	private String title;

	/**
	 * Any answer other than OK, such as Cancel or closing the window, gives null. The typed
	 * characters are passed straight to Secret.hide.
	 */
	protected Secret ask() {
		JPasswordField field = new JPasswordField(16);
		int answer = JOptionPane.showConfirmDialog(null, new Object[] { getMessage(), field },
				title == null ? "PIN" : title, JOptionPane.OK_CANCEL_OPTION); //$NON-NLS-1$
		return answer == JOptionPane.OK_OPTION ? Secret.hide(field.getPassword()) : null;
	}

	@Override
	public String getMessage() {
		return message == null ? "PIN:" : message; //$NON-NLS-1$
	}

	@Override
	public Secret getPassword() {
		// Already on the event thread, the dialog is shown directly, because invokeAndWait called
		// from that thread would throw an Error.
		if (EventQueue.isDispatchThread()) {
			return ask();
		}
		// A one-element array lets the lambda hand back its result; a lambda cannot assign a local
		// variable.
		Secret[] result = { null };
		try {
			EventQueue.invokeAndWait(() -> result[0] = ask());
		} catch (InterruptedException | InvocationTargetException e) {
			// An interrupt or a failure inside the dialog gives null, the same result as a cancel.
			return null;
		}
		return result[0];
	}

	@Override
	public void setMessage(IMessage message) {
		// A null message clears the stored text, so getMessage falls back to "PIN:".
		this.message = message == null ? null : message.getString();
	}

	@Override
	public void setTitle(IMessage title) {
		this.title = title == null ? null : title.getString();
	}
}
