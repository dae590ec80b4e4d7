/*
 * Provides a preference page for XML documents that holds no settings. createControl builds a
 * two-column grid holding only a wrapping information label, and pageCommit accepts every commit
 * without storing anything.
 */
package com.rentatix.document.xml.preferences;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class XMLDocumentPreferences extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public final static String NAME = "com.rentatix.document.pdf.preferences.XMLDocumentPreferences"; //$NON-NLS-1$;

	private Composite composite;

	public XMLDocumentPreferences() {
		super(Msg.getString("XMLDocumentPreferences.Type")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		// The composite is registered as the page's control before its layout is configured.
		setControl(composite);
		// Fills and grabs the parent's spare space in both directions.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, false);
		composite.setLayout(layout);

		Label infoLabel = GridLayoutTools.createWrappingLabel(
		    composite, SWT.NONE);
		infoLabel.setText(Msg.getString("XMLDocumentPreferences.Label")); //$NON-NLS-1$

	}

	@Override
	protected boolean pageCommit() {
		// Always reports success, since the page has no input controls whose values would need
		// saving.
		return true;
	}
}
