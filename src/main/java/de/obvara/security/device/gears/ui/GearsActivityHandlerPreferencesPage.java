/*
 * Preferences page with a single checkbox that edits the useSystemBrowser preference, which
 * GearsActivityHandlerFactory reads when it creates handlers. basicUpdateView copies the stored
 * boolean into the checkbox, and basicUpdateModel writes the checkbox state back under the same
 * key. The preferences belong to the factory registered for IActivityHandler under the
 * RequestHttpInteraction tag. createControl must run before either update method, since both use
 * the button it creates.
 */
package de.obvara.security.device.gears.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.RequestHttpInteraction;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class GearsActivityHandlerPreferencesPage extends CommonPreferencesPage {

	private Button useSystemBrowserButton;

	public GearsActivityHandlerPreferencesPage() {
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		// The superclass result is returned unchanged, because the checkbox value needs no
		// validation.
		getPreferences().put(GearsActivityHandlerFactory.PREF_USESYSTEMBROWSER,
				useSystemBrowserButton.getSelection());
		return result;
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		IPreferences preferences = getPreferences();
		useSystemBrowserButton.setSelection(preferences.getBoolean(
				GearsActivityHandlerFactory.PREF_USESYSTEMBROWSER));
	}

	@Override
	protected void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 1, false);
		setControl(composite);

		useSystemBrowserButton = new Button(composite, SWT.CHECK);
		useSystemBrowserButton.setText(PACKAGE.Messages.getString(
				"GearsActivityHandlerPreferencesPage.useSystemBrowserButton.text")); //$NON-NLS-1$
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// Finds the activity handler factory for the RequestHttpInteraction tag; the cast requires
		// that factory to be a CommonFactory.
		return (CommonFactory) FactoryTools.lookupFactoryFor(IActivityHandler.class, Arrays
				.asList(RequestHttpInteraction.TAG));
	}

	@Override
	protected boolean pageCommit() {
		// Writes the current checkbox state into the preferences before the superclass commits, so
		// the commit includes it.
		updateModel();
		return super.pageCommit();
	}
}
