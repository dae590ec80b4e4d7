/*
 * A preferences page with one checkbox for the check-on-startup setting, backed by the
 * UpdateEnvironment preferences through getPreferencesSupport. createControl fills the checkbox
 * from the stored value, defaulting to true. pageCommit writes the checkbox state back before
 * delegating to the superclass commit.
 */
package de.obvara.app.update.ui.swt;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.app.update.UpdateEnvironment;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class UpdatePreferencesPage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button checkOnStartup;

	private Composite composite;

	@Override
	public void createControl(Composite parent) {
		this.composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayoutTools.applyLayout(composite, 2, false);

		checkOnStartup = new Button(composite, SWT.CHECK);
		// Spans both columns of the two-column grid and fills horizontally.
		checkOnStartup.setLayoutData(
				new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		checkOnStartup.setText(
				Msg.getString("UpdatePreferencesPage.checkOnStartup.label"));
		// The same key and default as UpdateEnvironment.isCheckOnStartup, so page and startup
		// trigger agree on an unset value.
		checkOnStartup.setSelection(getPreferences().getBoolean(
				UpdateEnvironment.PREF_CHECK_ON_STARTUP, UpdateEnvironment.DEFAULT_CHECK_ON_STARTUP));
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return UpdateEnvironment.get();
	}

	@Override
	protected boolean pageCommit() {
		// Written before super.pageCommit runs; its result becomes this page's commit result.
		getPreferences().put(UpdateEnvironment.PREF_CHECK_ON_STARTUP,
				checkOnStartup.getSelection());
		return super.pageCommit();
	}
}
