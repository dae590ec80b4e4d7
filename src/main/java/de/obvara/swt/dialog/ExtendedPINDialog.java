/*
 * Collects a PIN in a modal JFace dialog, either through a masked text field or through an
 * on-screen keypad of buttons, and hands it out as a Secret. The digits live in the pin char
 * array; keypad clicks, mapped keyboard keys and text edits all rewrite that array. updateEntry
 * rebuilds the entry panel for the current mode. The mode is a static flag restored from
 * preferences in open and written back in close. JFace builds the dialog area before the button
 * bar, and updateEntry needs both entryPanel and switchLayout, so it runs only from createContents
 * onward.
 */
package de.obvara.swt.dialog;

import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A PIN dialog with the possibility to display either a simple text entry field
 * or a pinpad.
 * <p>
 * When switching to 'pinpad' mode, the user will not use the keyboard to enter
 * his PIN. Instead, he will click on the corresponding PIN digits on a virtual
 * pinpad. The default setting is 'pinpad'.
 */
public class ExtendedPINDialog extends Dialog implements IPasswordProvider,
		IPrompter {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Static, so the mode is shared by every instance of this class; only setUsePinPad assigns it,
	 * and open overwrites it with the stored preference.
	 */
	private static boolean usePinPad = true;

	private SelectionListener backHandler = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			onBackPressed();
		}

	};

	private SelectionListener cancelHandler = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			cancelPressed();
		}

	};

	private Label cDisplay;

	private Composite entryPanel;

	private Font font;

	/**
	 * Reads the digit from the button's data, which createKey sets from the label; the blank
	 * filler keys never get this listener, so the data is never null here.
	 */
	private SelectionListener keyHandler = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			String value = (String) e.widget.getData();
			onKeyPressed(value.charAt(0));
		}

	};

	/**
	 * Lets the physical keyboard drive the PIN: digits, backspace, ESC and Enter are routed to the
	 * same handlers as the keypad buttons, and any other key passes through untouched.
	 */
	private KeyListener listenKey = new KeyListener() {

		public void keyPressed(KeyEvent e) {
			if (e.character >= '0' && e.character <= '9') {
				// Setting doit to false stops the focused widget from also acting on the key.
				e.doit = false;
				onKeyPressed(e.character);
			} else if (e.character == SWT.BS) {
				e.doit = false;
				onBackPressed();
			} else if (e.character == 0x1b) {
				// ESC character
				e.doit = false;
				cancelPressed();
			} else if (e.character == SWT.CR) {
				e.doit = false;
				okPressed();
			}
		}

		public void keyReleased(KeyEvent e) {
		}

	};

	private String message;

	/**
	 * Only consulted in text mode by onEntryTextVerify; the keypad can only produce digits anyway.
	 */
	private boolean numeric = false;

	private SelectionListener okHandler = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			okPressed();
		}

	};

	/**
	 * Starts as an empty array rather than null, and cancelPressed and getPassword reset it to
	 * empty so the entered digits are not kept in the dialog.
	 */
	private char[] pin = new char[0];

	private Text pinText;

	private Button switchLayout;

	private String title;

	public ExtendedPINDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Attaches listenKey to the control and recursively to all its descendants, because SWT
	 * delivers key events only to the focused widget.
	 */
	protected void addKeyListener(Control control) {
		control.addKeyListener(listenKey);
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) {
				addKeyListener(children[i]);
			}
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// 1025 is the id of the layout switch button
		if (1025 == buttonId) {
			setUsePinPad(!isUsePinPad());
			return;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void cancelPressed() {
		// pinText is null when the dialog only ever showed the keypad, and disposed after
		// switching away from text mode, hence the guard.
		if (pinText != null && !pinText.isDisposed()) {
			pinText.setText("");
		}
		// Needed in keypad mode, where there is no text field whose modify listener would clear
		// pin.
		pin = new char[0];
		super.cancelPressed();
	}

	@Override
	public boolean close() {
		// The font is an OS resource created in createDialogArea; the mode preference is stored
		// before the shell goes away.
		if (font != null) {
			font.dispose();
		}
		preferencesStore();
		return super.close();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		SWTTools.configureShell(newShell);
		if (getTitle() != null) {
			newShell.setText(getTitle());
		} else {
			newShell.setText(Msg.getString("PINDialog.Title")); //$NON-NLS-1$
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Id 1025 is what buttonPressed checks for; the placeholder text is replaced by
		// updateEntry with the icon and label of the other mode.
		switchLayout = createButton(parent, 1025, "...", false); //$NON-NLS-1$
		//
		Button okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		// entryPanel is used only for its Display; it already exists because the dialog area is
		// built before the button bar.
		okButton.setImage(SWTTools.getImage(
				"icons/pindialog/ok", //$NON-NLS-1$
				getClass(), null, EnumIconSize.MEDIUM, entryPanel.getDisplay(),
				true));
		//
		Button cancel = createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		cancel.setImage(SWTTools.getImage(
				"icons/pindialog/cancel", //$NON-NLS-1$
				getClass(), null, EnumIconSize.MEDIUM, entryPanel.getDisplay(),
				true));
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		// Fills the entry panel for the current mode now that both the panel and the switch button
		// exist.
		updateEntry();
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Two-column grid: the key icon and the wrapped message share the first row, and
		// entryPanel spans both columns below.
		Composite pinArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, true);
		pinArea.setLayout(layout);
		pinArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		//
		font = new Font(pinArea.getDisplay(), "Helvetica", 12, SWT.BOLD); //$NON-NLS-1$

		Label image = new Label(pinArea, SWT.NONE);
		image.setImage(SWTTools.getImage(
				"icons/pindialog/key", //$NON-NLS-1$
				getClass(), null, EnumIconSize.XLARGE, parent.getDisplay(),
				true));
		image.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		//
		Label text = new Label(pinArea, SWT.WRAP);
		text.setText(getMessage());
		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, false);
		textData.horizontalIndent = 10;
		// The width hint gives the label a preferred width, so a long message wraps instead of
		// widening the dialog.
		textData.widthHint = 400;
		text.setLayoutData(textData);
		//
		entryPanel = new Composite(pinArea, SWT.NONE);
		GridLayout entryLayout = new GridLayout(1, false);
		entryLayout.marginHeight = 0;
		entryLayout.marginWidth = 0;
		entryPanel.setLayout(entryLayout);
		GridData entryData = new GridData(SWT.FILL, SWT.FILL, true, true);
		entryData.horizontalSpan = 2;
		entryPanel.setLayoutData(entryData);
		return pinArea;
	}

	/**
	 * Text mode: a single masked field limited to 40 characters, where the verify listener filters
	 * keystrokes and the modify listener copies the whole text into pin after every change.
	 */
	protected void createEntryText(Composite parent) {
		pinText = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.LEFT
				| SWT.PASSWORD);
		pinText.setTextLimit(40);
		pinText.setFont(font);
		GridData pinData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		pinData.verticalIndent = 20;
		pinText.setLayoutData(pinData);
		pinText.setFocus();
		//
		pinText.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				onEntryTextVerify(e);
			}

		});
		pinText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				onEntryTextModify();
			}

		});
	}

	/**
	 * Keypad mode: a bordered label showing masks, then a four-column grid filled row by row, with
	 * digits 1 to 9 in three rows beside cancel and back, and a last row of blank, 0, blank and
	 * OK.
	 */
	protected void createEntryVirtualPinpad(Composite parent) {
		cDisplay = new Label(parent, SWT.BORDER);
		GridData cDisplayData = new GridData(SWT.FILL, SWT.FILL, true, false);
		cDisplay.setLayoutData(cDisplayData);
		cDisplay.setFont(font);
		//
		Composite pin = new Composite(parent, SWT.NONE);
		pin.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
		pin.setLayout(new GridLayout(4, false));
		//
		createKey(pin, "1", null, keyHandler); //$NON-NLS-1$
		createKey(pin, "2", null, keyHandler); //$NON-NLS-1$
		createKey(pin, "3", null, keyHandler); //$NON-NLS-1$
		createKey(pin, null, "icons/pindialog/cancel", cancelHandler); //$NON-NLS-1$
		//
		createKey(pin, "4", null, keyHandler); //$NON-NLS-1$
		createKey(pin, "5", null, keyHandler); //$NON-NLS-1$
		createKey(pin, "6", null, keyHandler); //$NON-NLS-1$
		createKey(pin, null, "icons/pindialog/back", backHandler); //$NON-NLS-1$
		//
		createKey(pin, "7", null, keyHandler); //$NON-NLS-1$
		createKey(pin, "8", null, keyHandler); //$NON-NLS-1$
		createKey(pin, "9", null, keyHandler); //$NON-NLS-1$
		// Blank filler keys keep the grid aligned; with no listener, clicking them does nothing.
		createKey(pin, " ", null, null); //$NON-NLS-1$
		//
		createKey(pin, " ", null, null); //$NON-NLS-1$
		createKey(pin, "0", null, keyHandler); //$NON-NLS-1$
		createKey(pin, " ", null, null); //$NON-NLS-1$
		createKey(pin, null, "icons/pindialog/ok", okHandler); //$NON-NLS-1$
	}

	/**
	 * Builds a 50 by 50 flat push button; a label doubles as the button's data that keyHandler
	 * reads back, while icon-only keys carry no data.
	 */
	protected Button createKey(Composite parent, String label, String icon,
			SelectionListener listener) {
		Button b = new Button(parent, SWT.PUSH | SWT.CENTER | SWT.FLAT);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
		data.widthHint = 50;
		data.heightHint = 50;
		b.setLayoutData(data);
		b.setFont(font);
		//
		if (label != null) {
			b.setText(label);
			b.setData(label);
		}
		if (icon != null) {
			Image image = SWTTools.getImage(icon, getClass(), null,
					EnumIconSize.MEDIUM, parent.getDisplay(), true);
			b.setImage(image);
		}
		if (listener != null) {
			b.addSelectionListener(listener);
		}
		return b;
	}

	public String getMessage() {
		if (message == null) {
			return Msg.getString("PINDialog.Label"); //$NON-NLS-1$
		} else {
			return message;
		}
	}

	/**
	 * Wraps the current chars in a Secret and replaces pin with an empty array, so a second call
	 * sees no digits.
	 */
	public Secret getPassword() {
		Secret result = Secret.hideTrimmed(pin);
		pin = new char[0];
		return result;
	}

	public String getTitle() {
		return title;
	}

	public boolean isNumeric() {
		return numeric;
	}

	public boolean isUsePinPad() {
		return usePinPad;
	}

	/**
	 * Copies all but the last char into an array one shorter, so "123" becomes "12"; an empty PIN
	 * is left as is.
	 */
	protected void onBackPressed() {
		if (pin.length == 0) {
			return;
		}
		char[] newPin = new char[pin.length - 1];
		System.arraycopy(pin, 0, newPin, 0, newPin.length);
		pin = newPin;
		updateEntryVirtualPinpad();
	}

	protected void onEntryTextModify() {
		// Replaces pin with the field's full text on every change, so pin always mirrors the
		// field.
		pin = pinText.getText().toCharArray();
	}

	protected void onEntryTextVerify(VerifyEvent e) {
		if (isNumeric()) {
			// A character of 0 marks a change that was not a single keystroke, such as a paste or
			// setText, and is let through; typed non-digits are refused with a beep.
			if (e.character == 0) {
				return;
			}
			if (e.character < '0' || e.character > '9') {
				e.doit = false;
				e.display.beep();
			}
		}
	}

	protected void onKeyPressed(char value) {
		// A null pin counts as empty; otherwise, for pin "12" and value '3', the length is 3 and
		// the copy yields "123".
		int length = pin == null ? 1 : pin.length + 1;
		char[] newPin = new char[length];
		if (pin != null) {
			System.arraycopy(pin, 0, newPin, 0, pin.length);
		}
		newPin[length - 1] = value;
		pin = newPin;
		updateEntryVirtualPinpad();
	}

	@Override
	public int open() {
		// Restores the mode before super.open builds the widgets; on the first open updateEntry
		// returns early because entryPanel is still null.
		preferencesRestore();
		return super.open();
	}

	protected void preferencesRestore() {
		// The node name includes the runtime class name, so each subclass keeps its own setting;
		// with no stored value, keypad mode is the default.
		setUsePinPad(PreferencesFactory.get().getMain()
				.node("ui/" + getClass().getName()) //$NON-NLS-1$
				.getBoolean("pinPad", true)); //$NON-NLS-1$
	}

	protected void preferencesStore() {
		PreferencesFactory.get().getMain()
				.node("ui/" + getClass().getName()) //$NON-NLS-1$
				.put("pinPad", isUsePinPad()); //$NON-NLS-1$
	}

	/**
	 * Mirror of addKeyListener, detaching listenKey from the control and all descendants.
	 */
	protected void removeKeyListener(Control control) {
		control.removeKeyListener(listenKey);
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) {
				removeKeyListener(children[i]);
			}
		}
	}

	@Override
	protected void setButtonLayoutData(Button button) {
		// Lets each button-bar button fill its cell horizontally instead of taking JFace's default
		// minimum-width hint.
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
	}

	public void setMessage(IMessage message) {
		// Only read by createDialogArea, so it takes effect when set before the dialog opens.
		this.message = message.getString();
	}

	public void setNumeric(boolean numeric) {
		this.numeric = numeric;
	}

	public void setTitle(IMessage message) {
		this.title = message.getString();
		// Before the shell exists, configureShell picks up the stored title instead.
		if (getShell() == null) {
			return;
		}
		getShell().setText(this.title);
	}

	public void setUsePinPad(boolean usePinPad) {
		ExtendedPINDialog.usePinPad = usePinPad;
		// Rebuilds the entry panel right away when the dialog is already showing.
		updateEntry();
	}

	/**
	 * Disposes whatever entryPanel holds, builds the widgets for the current mode, and refreshes
	 * them from pin so entered digits survive a switch; returns early before the dialog area
	 * exists or after disposal.
	 */
	protected void updateEntry() {
		if (entryPanel == null || entryPanel.isDisposed()) {
			return;
		}
		//
		Control[] children = entryPanel.getChildren();
		for (Control control : children) {
			control.dispose();
		}
		//
		if (isUsePinPad()) {
			createEntryVirtualPinpad(entryPanel);
			updateEntryVirtualPinpad();
		} else {
			createEntryText(entryPanel);
			updateEntryText();
		}
		//
		if (isUsePinPad()) {
			Image keyboard = SWTTools.getImage(
					"icons/pindialog/keyboard", getClass(), null, EnumIconSize.MEDIUM, entryPanel.getDisplay(), true); //$NON-NLS-1$
			switchLayout.setImage(keyboard);
			switchLayout.setText(Msg.getString("ExtendedPINDialog.useKeyboard.label")); //$NON-NLS-1$
			switchLayout.pack();
		} else {
			Image pinpad = SWTTools.getImage(
					"icons/pindialog/pinpad", getClass(), null, EnumIconSize.MEDIUM, entryPanel.getDisplay(), true); //$NON-NLS-1$
			switchLayout.setImage(pinpad);
			switchLayout.setText(Msg.getString("ExtendedPINDialog.usePinpad.label")); //$NON-NLS-1$
			switchLayout.pack();
		}
		//
		getShell().pack();
		entryPanel.layout(true, true);
	}

	/**
	 * Writes pin into the field, which fires the modify listener and copies the same chars back,
	 * then places the caret after the last character.
	 */
	protected void updateEntryText() {
		if (pin == null) {
			pinText.setText(""); //$NON-NLS-1$
		} else {
			pinText.setText(new String(pin));
		}
		pinText.setSelection(pin.length, pin.length);
	}

	protected void updateEntryVirtualPinpad() {
		StringBuilder sb = new StringBuilder();
		// One X per digit, so four digits show as "XXXX" and the digits themselves never appear.
		int l = pin == null ? 0 : pin.length;
		for (int i = 0; i < l; i++) {
			sb.append("X"); //$NON-NLS-1$
		}
		cDisplay.setText(sb.toString());
	}

}
