/*
 * SWT preferences page for the two trusted-mode flags. createControl builds the checkboxes,
 * leaving out the directory check on Mac, and then loads their state through
 * TrustedModeEnvironment's getters. pageCommit writes the selections into the page's preferences,
 * which come from the environment named by getPreferencesSupport, and then hands off to the base
 * commit.
 */
package de.obvara.stage.trusted.common;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.system.SystemTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TrustedModePreferences extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String NAME = "de.obvara.stage.truste.TrustedModePreferences";

	/**
	 * Stays null on Mac; initializeValues and pageCommit both test for null before using it.
	 */
	private Button cCheckDirectoryButton;
	private Button cUseTrustedLocator;
	private Composite composite;

	public TrustedModePreferences() {
		super(Msg.getString("TrustedModePreferences.TitlePage"));
	}

	@Override
	public void createControl(Composite top) {
		composite = new Composite(top, SWT.NONE);
		setControl(composite);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		
		// Same Mac test as TrustedModeEnvironment.isCheckDirectoryOnStartup, which forces false
		// there, so a checkbox would have no effect.
		if (!SystemTools.isMac()) {
    		cCheckDirectoryButton = new Button(composite, SWT.CHECK);
    		cCheckDirectoryButton.setText(Msg
    				.getString("TrustedModePreferences.checkDirectoryOnStartup.label"));
    		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
    		cCheckDirectoryButton.setLayoutData(gd);
		}
		
		cUseTrustedLocator = new Button(composite, SWT.CHECK);
		cUseTrustedLocator.setText(Msg
				.getString("TrustedModePreferences.useTrustedLocator.label"));
		GridData gd;
		gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		cUseTrustedLocator.setLayoutData(gd);
		// Must run after both buttons are created, because initializeValues dereferences
		// cUseTrustedLocator without a null check.
		initializeValues();
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return TrustedModeEnvironment.get();
	}

	/**
	 * Reads through the environment's getters, so the directory checkbox shows the stored value or
	 * the default of true.
	 */
	protected void initializeValues() {
		if (cCheckDirectoryButton != null) {
			cCheckDirectoryButton.setSelection(TrustedModeEnvironment.get()
					.isCheckDirectoryOnStartup());
		}
		cUseTrustedLocator.setSelection(TrustedModeEnvironment.get()
				.isUseTrustedLocator());
	}

	@Override
	protected boolean pageCommit() {
		// On Mac only useTrustedLocator is written, and any stored checkDirectoryOnStartup value
		// is left as it was. The result of the base commit is returned unchanged.
		IPreferences prefs = getPreferences();
		// the checkbox does not exist on Mac
		if (cCheckDirectoryButton != null) {
			prefs.putBoolean(
					TrustedModeEnvironment.PREF_CHECK_DIRECTORY_ON_STARTUP,
					cCheckDirectoryButton.getSelection());
		}
		prefs.putBoolean(TrustedModeEnvironment.PREF_USETRUSTEDLOCATOR,
				cUseTrustedLocator.getSelection());
		return super.pageCommit();
	}

}
