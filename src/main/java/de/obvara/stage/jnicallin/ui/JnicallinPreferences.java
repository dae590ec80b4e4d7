/*
 * Builds a preferences page whose only content is one wrapping information label. The page title
 * and the label text both come from the package message bundle, and createControl hands the
 * finished composite to the superclass through setControl.
 */
package de.obvara.stage.jnicallin.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class JnicallinPreferences extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public JnicallinPreferences() {
		super(Msg.getString("JnicallinPreferences.title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		group.setLayout(layout);
		// The group fills the parent both ways, while the label below fills only horizontally, so
		// long info text wraps to the page width instead of stretching the page.
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label label;
		label = new Label(group, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		label.setText(Msg.getString("JnicallinPreferences.info")); //$NON-NLS-1$
		setControl(group);
	}

}
