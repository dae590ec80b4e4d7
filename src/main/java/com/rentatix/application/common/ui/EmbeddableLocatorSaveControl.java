package com.rentatix.application.common.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A save location field for a detached signature/container that can also embed the document
 * it refers to.
 */
public class EmbeddableLocatorSaveControl extends AppendableLocatorSaveControl {

	private final Button embedButton;

	public EmbeddableLocatorSaveControl(Composite parent, int style) {
		super(parent, style);
		// Created after the exists-action options, so it sits below them across two columns.
		embedButton = new Button(this, SWT.CHECK);
		embedButton.setText(PACKAGE.Messages.getString("EmbeddableLocatorSaveControl.embed")); //$NON-NLS-1$
		embedButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}

	public boolean isCurrentEmbed() {
		return embedButton.getSelection();
	}

	public void setCurrentEmbed(boolean embed) {
		// Independent of the exists action.
		embedButton.setSelection(embed);
	}
}
