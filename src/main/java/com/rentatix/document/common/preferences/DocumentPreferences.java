/*
 * Builds a preference page whose only content is a wrapping text label, and whose commit stores
 * nothing. The page title is read from the message bundle in the constructor. createControl builds
 * the page's composite, keeps it in a field and hands it to the page as its control.
 */
package com.rentatix.document.common.preferences;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The preference pages implementation for preferences specific to the general
 * document model.
 */
public class DocumentPreferences extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String NAME = "com.rentatix.document.common.preferences.DocumentPreferences";

	private Composite composite;

	public DocumentPreferences() {
		// The title comes from the bundle key "DocumentPreferences.DocumentTypes", so the text
		// changes with the bundle, not here.
		super(Msg.getString("DocumentPreferences.DocumentTypes"));
	}
    
    @Override
    public void createControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The grid has two columns of unequal width, but only one label is added, so it sits in
        // the first cell.
        GridLayout layout = new GridLayout(2, false);
        GridLayoutTools.configureLayout(layout, false);
        composite.setLayout(layout);

        Label label = GridLayoutTools.createWrappingLabel(composite, SWT.NONE);
        label.setText(Msg.getString("DocumentPreferences.Label"));
    }
    
    @Override
    protected boolean pageCommit() {
        // No values are read or stored, so the commit always reports success.
        return true;
    }
}
