/*
 * Adds three radio buttons below the inherited save location field and maps their state to
 * EnumExistsAction and back. Create new starts selected, and it is also the answer whenever
 * neither of the other buttons is on.
 */
package com.rentatix.application.common.ui;

import com.rentatix.application.wizard.LocatorSaveControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A save location field that also asks what to do when the file exists: append to it,
 * overwrite it, or create a new file beside it.
 */
public class AppendableLocatorSaveControl extends LocatorSaveControl {

	/**
	 * What to do with an existing file.
	 */
	public enum EnumExistsAction {
		APPEND, OVERWRITE, CREATENEW
	}

	private final Button appendButton;

	private final Button createNewButton;

	private final Button overwriteButton;

	public AppendableLocatorSaveControl(Composite parent, int style) {
		super(parent, style);
		Composite options = new Composite(this, SWT.NONE);
		options.setLayout(new org.eclipse.swt.layout.RowLayout(SWT.VERTICAL));
		// The options row spans two grid columns, so it sits below the inherited location widgets
		// as a full-width row.
		options.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		appendButton = new Button(options, SWT.RADIO);
		appendButton.setText(PACKAGE.Messages.getString("AppendableLocatorSaveControl.append")); //$NON-NLS-1$
		overwriteButton = new Button(options, SWT.RADIO);
		overwriteButton.setText(PACKAGE.Messages.getString("AppendableLocatorSaveControl.overwrite")); //$NON-NLS-1$
		createNewButton = new Button(options, SWT.RADIO);
		createNewButton.setText(PACKAGE.Messages.getString("AppendableLocatorSaveControl.createNew")); //$NON-NLS-1$
		// With create new selected at the start, a user who never touches the options neither
		// appends to nor overwrites an existing file.
		createNewButton.setSelection(true);
	}

	public EnumExistsAction getCurrentExistsAction() {
		if (appendButton.getSelection()) {
			return EnumExistsAction.APPEND;
		}
		if (overwriteButton.getSelection()) {
			return EnumExistsAction.OVERWRITE;
		}
		// This is reached when neither append nor overwrite is selected.
		return EnumExistsAction.CREATENEW;
	}

	public void setCurrentExistsAction(EnumExistsAction action) {
		appendButton.setSelection(action == EnumExistsAction.APPEND);
		overwriteButton.setSelection(action == EnumExistsAction.OVERWRITE);
		// Null counts as create new, so exactly one button stays selected.
		createNewButton.setSelection(action == null || action == EnumExistsAction.CREATENEW);
	}
}
