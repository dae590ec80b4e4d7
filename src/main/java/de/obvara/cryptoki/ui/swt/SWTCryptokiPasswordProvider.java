/*
 * Gets a PIN from the user by opening a PIN dialog on the SWT UI thread while the calling thread
 * waits. getPassword wraps the dialog in a callable, runs it through the display's syncExec and
 * then reads the callable's result. The dialog takes its message and title from the getters, so
 * setMessage and setTitle only take effect on later calls to getPassword.
 */
package de.obvara.cryptoki.ui.swt;

import de.obvara.swt.dialog.ExtendedPINDialog;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.lang.CallableAdapter;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SWTCryptokiPasswordProvider implements IPasswordProvider,
		IPrompter {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IMessage message;

	private IMessage title;

	public SWTCryptokiPasswordProvider() {
		super();
	}

	@Override
	public IMessage getMessage() {
		// Without an explicit message the bundle entry is used; the title has no such fallback and
		// is null until setTitle is called.
		if (message == null) {
			return Msg.getMessage("SmartcardCHVDialog.Message");
		}
		return message;
	}

	@Override
	public Secret getPassword() {
		Log.log(Level.DEBUG, "enter PIN start");
		// the dialog must be opened in the UI thread
		CallableAdapter<Secret> callable = new CallableAdapter<Secret>() {
			@Override
			public Secret call() throws Exception {
				Shell parentShell = SWTToolkit.get().getParentShell();
				// The shell that will own the dialog is made active first, so the dialog opens
				// from the active window rather than from a background shell.
				parentShell.forceActive();
				parentShell.setActive();
				ExtendedPINDialog dialog = new ExtendedPINDialog(parentShell);
				dialog.setMessage(SWTCryptokiPasswordProvider.this.getMessage());
				dialog.setTitle(SWTCryptokiPasswordProvider.this.getTitle());
				// Any result other than OK, such as cancelling, returns Secret.EMPTY and not null.
				if (dialog.open() == Window.OK) {
					return dialog.getPassword();
				}
				return Secret.EMPTY;
			}
		};
		// syncExec blocks until the callable has run on the UI thread, so the result is ready when
		// it is read below.
		SWTToolkit.get().getDisplay().syncExec(callable);
		Log.log(Level.DEBUG, "enter PIN ready");
		return (Secret) callable.getResultUnchecked();
	}

	@Override
	public IMessage getTitle() {
		return title;
	}

	public void setMessage(IMessage message) {
		this.message = message;
	}

	public void setTitle(IMessage title) {
		this.title = title;
	}
}
