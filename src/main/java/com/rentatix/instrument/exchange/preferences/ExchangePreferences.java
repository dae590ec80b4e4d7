/*
 * Supplies an exchange preferences page that shows one localized wrapping label in a two-column
 * grid and has no editable settings.
 */
package com.rentatix.instrument.exchange.preferences;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExchangePreferences extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String NAME = "com.rentatix.instrument.exchange.preferences.ExchangePreferences";

	private Composite composite;

	public ExchangePreferences() {
		super(Msg.getString("ExchangePreferences.Type", new Object[0]));
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns of unequal width; the only child, the label, takes the first cell.
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, false);
		composite.setLayout(layout);

		GridLayoutTools.createWrappingLabel(composite, SWT.NONE).setText(
				Msg.getString("ExchangePreferences.Label", new Object[0]));

	}

	@Override
	protected boolean pageCommit() {
		// No value is held on the page, so there is nothing to write back and the commit always
		// succeeds.
		return true;
	}

}
