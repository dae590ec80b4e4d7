/*
 * Shows a Boolean value as a check box, displaying null as a checked, grayed box. A click runs
 * toggle, which writes the box state back as the value; when nullable, clicks cycle false, null,
 * true, then false again.
 */
package de.obvara.swt.viewer.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class BooleanViewer extends Viewer<Boolean> {

	private boolean nullable;

	public BooleanViewer(Composite parent, int style) {
		super(parent, style);
	}

	public BooleanViewer(Control control) {
		super(control);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		if (getValue() == null) {
			// The grayed-and-checked combination is how the box shows the null state.
			getButton().setSelection(true);
			getButton().setGrayed(true);
		} else {
			getButton().setGrayed(false);
			getButton().setSelection(booleanValue());
		}
	}

	/**
	 * A null value reads as defaultValue, which is false here.
	 */
	public boolean booleanValue() {
		if (getValue() == null) {
			return defaultValue();
		}
		return getValue().booleanValue();
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		return new Button(parent, style | SWT.CHECK);
	}

	@Override
	protected Boolean defaultValue() {
		return false;
	}

	protected Button getButton() {
		return (Button) getControl();
	}

	public String getText() {
		return getButton().getText();
	}

	@Override
	protected void init() {
		super.init();
		getButton().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				toggle();
			}
		});
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		nullable = false;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isUndeterminate() {
		return getValue() == null;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public void setText(String text) {
		getButton().setText(text);
	}

	/**
	 * SWT has already flipped the selection when this runs. When nullable, unchecked becomes
	 * checked and is turned into grayed (null), and grayed becomes unchecked and is turned into
	 * checked (true), giving the cycle false, null, true, false.
	 */
	protected void toggle() {
		if (isNullable()) {
			if (getButton().getSelection()) {
				if (!getButton().getGrayed()) {
					// unchecked -> grayed
					getButton().setGrayed(true);
				}
			} else {
				if (getButton().getGrayed()) {
					// grayed -> checked
					getButton().setGrayed(false);
					getButton().setSelection(true);
				}
			}
			if (getButton().getGrayed()) {
				setValue(null);
			} else {
				setValue(getButton().getSelection());
			}
		} else {
			setValue(getButton().getSelection());
		}
	}

}
