/*
 * Defines the preferences page titled "Mail" by passing that name to CommonPreferencesPage; its
 * control is an empty composite laid out as a two-column grid, with nothing placed in it.
 */
package com.rentatix.mail.common;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MailPreferencesPage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public MailPreferencesPage() {
		super("Mail");
	}

	@Override
	public void createControl(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		setControl(area);
		// Two columns whose widths are not forced to be equal; configureLayout adjusts the layout
		// before it is set on the area.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		area.setLayout(layout);
	}
}
