/*
 * Shows a modal JFace dialog with a key icon, a wrapping message and a masked single-line field,
 * and hands the entered PIN out as a Secret. createContents loads the three images first, because
 * super.createContents builds the dialog area and the button bar, and createDialogArea and
 * createButton read those images. A dispose listener on the shell frees the images again.
 * okPressed copies the field into pin before the dialog closes, and getPassword wraps that array
 * and then drops the reference.
 */
package de.obvara.swt.dialog;

import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SimplePINDialog extends Dialog implements IPasswordProvider,
		IPrompter {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String IMG_KEY = "icons/key";

	public static final String IMG_OK = "icons/ok";

	public static final String IMG_CANCEL = "icons/cancel";

	private Image keyImage;

	private Image okImage;

	private Image cancelImage;

	private Text pinText;

	private char[] pin;

	private String message;

	/**
	 * Create a new pin editor dialog.
	 * 
	 * @param parentShell
	 *            The parent shell.
	 */
	public SimplePINDialog(Shell parentShell) {
		super(parentShell);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#cancelPressed
	 * ()
	 */
	@Override
	protected void cancelPressed() {
		// Clearing the field on cancel leaves no typed characters in the widget; pin is not
		// touched here, so it keeps whatever an earlier OK stored and getPassword has not yet
		// taken.
		pinText.setText("");
		super.cancelPressed();
	}

	/**
	 * Configure our main shell.
	 * 
	 * @param newShell
	 *            The shell.
	 * 
	 */
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		SWTTools.configureShell(newShell);
		newShell.setText(Msg.getString("PINDialog.Title"));
		// Tying the images to shell disposal frees them however the dialog ends.
		newShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				freeImages();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButton(org
	 * .eclipse.swt.widgets .Composite, int, java.lang.String,
	 * boolean)
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		Button button = super.createButton(parent, id, label, defaultButton);
		// Ids 0 and 1 are the JFace OK and cancel ids, and other buttons keep the default look;
		// setButtonLayoutData runs again so the button's layout data is computed with the image in
		// place.
		if (0 == id) {
			button.setImage(okImage);
			setButtonLayoutData(button);
		} else if (1 == id) {
			button.setImage(cancelImage);
			setButtonLayoutData(button);
		}
		return button;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createContents
	 * (org.eclipse.swt.widgets.Composite )
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Must come before super.createContents, which calls createDialogArea and createButton;
		// without it the icon label and both buttons would get null images.
		loadImages();
		return super.createContents(parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea
	 * (org.eclipse.swt.widgets .Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, true);
		dialogArea.setLayout(layout);
		GridData areaData = new GridData(GridData.FILL_BOTH);
		// The width hint gives the wrapping message label a width to wrap at.
		areaData.widthHint = 300;
		dialogArea.setLayoutData(areaData);
		//
		Label iconLabel = new Label(dialogArea, SWT.NONE);
		iconLabel.setImage(keyImage);
		GridData iconData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false,
				false);
		// In the two-column grid the icon spans the message row and the PIN row, so both of those
		// sit in the second column.
		iconData.verticalSpan = 2;
		iconLabel.setLayoutData(iconData);
		//
		Label messageLabel = new Label(dialogArea, SWT.WRAP);
		// The message is read only here, so setMessage has to be called before the dialog is
		// created for its text to appear.
		messageLabel.setText(getMessage());
		GridData messageData = new GridData(SWT.FILL, SWT.FILL, true, false);
		messageData.horizontalIndent = 10;
		messageLabel.setLayoutData(messageData);
		//
		pinText = new Text(dialogArea, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD
				| SWT.LEFT);
		pinText.setTextLimit(40);
		GridData pinData = new GridData(SWT.FILL, SWT.NONE, true, false);
		pinData.horizontalIndent = 10;
		pinText.setLayoutData(pinData);
		pinText.setFocus();
		return dialogArea;
	}

	protected void freeImages() {
		if (keyImage != null) {
			keyImage.dispose();
		}
		if (okImage != null) {
			okImage.dispose();
		}
		if (cancelImage != null) {
			cancelImage.dispose();
		}
	}

	/**
	 * Falls back to the bundle's default label text when setMessage was never called.
	 */
	public String getMessage() {
		if (message == null) {
			return Msg.getString("PINDialog.Label");
		}
		return message;
	}

	/**
	 * Hands over the array stored by okPressed and then forgets it; a second call, or a call after
	 * cancel with no earlier OK, passes null to Secret.hideTrimmed.
	 */
	public Secret getPassword() {
		Secret pwd = Secret.hideTrimmed(pin);
		pin = null;
		return pwd;
	}

	/**
	 * Load the images required by this dialog.
	 * 
	 */
	private void loadImages() {
		ClassLoader classLoader = getClass().getClassLoader();
		keyImage = SWTTools.getImage(IMG_KEY, getClass(), classLoader,
				EnumIconSize.LARGE, getShell().getDisplay(), true);
		okImage = SWTTools.getImage(IMG_OK, getClass(), classLoader,
				EnumIconSize.SMALL, getShell().getDisplay(), true);
		cancelImage = SWTTools.getImage(IMG_CANCEL, getClass(), classLoader,
				EnumIconSize.SMALL, getShell().getDisplay(), true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// The text is copied and the field cleared before super.okPressed closes the dialog, while
		// the widget still exists.
		pin = pinText.getText().toCharArray();
		pinText.setText("");
		super.okPressed();
	}

	public void setMessage(IMessage message) {
		// Only the resolved string is kept, taken when this is called.
		this.message = message.getString();
	}

	public void setTitle(IMessage message) {
		// Before the dialog is created there is no shell, so the call has no effect then;
		// configureShell sets the default title once the shell is built.
		if (getShell() == null) {
			return;
		}
		getShell().setText(message.getString());
	}

}
