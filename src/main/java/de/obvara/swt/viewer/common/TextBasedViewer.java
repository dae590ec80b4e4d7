/*
 * Binds one SWT Text to a typed value and converts between the two with an optional
 * java.text.Format, or as plain strings when no format is set. Each edit that yields parsable text
 * and a valid value updates the model quietly through basicSetValue. Losing focus commits through
 * setValue, and invalid text turns red with a beep. Subclasses adapt the class through formatNull,
 * validate, onVerify and the key handlers, and onVerify can veto an edit.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.string.StringTools;

import java.text.Format;
import java.text.ParseException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A basic widget for the display of text based objects.
 * 
 */
public abstract class TextBasedViewer<T> extends Viewer<T> {

	private Format format;

	/**
	 * Set to true in initMemberVariables and exposed through the accessors.
	 */
	private boolean nullable;

	private Text text;

	protected TextBasedViewer(Composite ctrlParent, int style) {
		super(ctrlParent, style);
	}

	protected TextBasedViewer(Control ctrl) {
		super(ctrl);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// setText fires the modify listener, so the formatted text is parsed straight back through
		// onModify.
		getText().setText(formatValue(getValue()));
	}

	protected void commit() {
		// The selection is saved and restored around the commit, so the caret and the selected
		// range stay where the user left them.
		Point selection = getText().getSelection();
		Object commitValue = parseValue(getText().getText());
		if (isParsable(getText().getText()) && validate(commitValue)) {
			showError(null);
			setValue((T) commitValue);
		} else {
			// Any non-null message, even an empty one, turns the field red and beeps, and the
			// value is left as it was.
			showError("");
		}
		getText().setSelection(selection);
	}

	@Override
	protected Control createControl(Composite ctrlParent, int style) {
		Composite ctrl = new Composite(ctrlParent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 1;
		ctrl.setLayout(gridLayout);
		// The style goes to the Text and not to the wrapping composite, whose zero margins and
		// spacing let the text fill it completely.
		text = new Text(ctrl, style);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		text.setLayoutData(gridData);
		return ctrl;
	}

	protected String formatNull() {
		return "";
	}

	protected String formatValue(Object value) {
		if (value == null) {
			return formatNull();
		}
		if (format == null) {
			return String.valueOf(value);
		}
		return format.format(value);
	}

	public Format getFormat() {
		return format;
	}

	public Text getText() {
		return text;
	}

	@Override
	protected void init() {
		super.init();
		getText().addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				onFocusGained();
			}

			@Override
			public void focusLost(FocusEvent e) {
				onFocusLost();
			}
		});
		getText().addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				onKeyPressed(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				onKeyReleased(e);
			}
		});
		getText().addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				onModify();
			}
		});
		getText().addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				// A veto from onVerify beeps and sets doit to false, so the keystroke or paste
				// never reaches the text.
				if (!onVerify(e)) {
					getControl().getDisplay().beep();
					e.doit = false;
				}
			}
		});
	}

	@Override
	protected void initMemberVariables(Object... parameters) {
		super.initMemberVariables(parameters);
		nullable = true;
	}

	public boolean isNullable() {
		return nullable;
	}

	@Override
	protected void onFocusGained() {
		super.onFocusGained();
		getText().selectAll();
	}

	@Override
	protected void onFocusLost() {
		super.onFocusLost();
		commit();
	}

	protected void onKeyPressed(KeyEvent e) {
		// Ctrl+A selects the whole text
		if ((e.keyCode == 'a') && (e.stateMask & SWT.CTRL) != 0) {
			getText().selectAll();
		}
	}

	protected void onKeyReleased(KeyEvent e) {
		// empty
	}

	protected void onModify() {
		// Empty text parses to defaultValue and always counts as parsable, so clearing the field
		// sets the default whenever validate accepts it.
		Object newValue = parseValue(getText().getText());
		if (isParsable(getText().getText()) && validate(newValue)) {
			basicSetValue((T) newValue);
		}
	}

	protected boolean onVerify(VerifyEvent e) {
		return true;
	}

	/**
	 * Format.parseObject(String) accepts a parsable prefix. With a NumberFormat, for example,
	 * "12abc" parses as 12 and passes, while "abc" throws ParseException and fails.
	 */
	private boolean isParsable(String string) {
		if (format == null || StringTools.isEmpty(string)) {
			return true;
		}
		try {
			format.parseObject(string);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Unparsable text also returns defaultValue, so callers test isParsable to tell failed input
	 * from an empty field. Without a format the raw string is cast to T, so T must be String in
	 * that case.
	 */
	protected T parseValue(String string) {
		if (StringTools.isEmpty(string)) {
			return defaultValue();
		}
		if (format == null) {
			return (T) string;
		}
		try {
			Object parse = format.parseObject(string);
			return (T) parse;
		} catch (ParseException e) {
			return defaultValue();
		}
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public void showError(String message) {
		if (message == null) {
			// A null background restores the platform default colour.
			getText().setBackground(null);
		} else {
			getText().setBackground(getText().getDisplay().getSystemColor(SWT.COLOR_RED));
			getText().getDisplay().beep();
		}
	}

	@Override
	protected void updateEnablement() {
		// Skips the call while the text has not been created yet.
		if (text != null) {
			text.setEnabled(isEnabled());
		}
	}

	protected boolean validate(Object object) {
		return true;
	}

}
