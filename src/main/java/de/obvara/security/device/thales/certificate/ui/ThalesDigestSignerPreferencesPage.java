/*
 * Preferences page that edits the Thales settings held by ThalesEnvironment: key store id,
 * passphrase, protect, module and slot. createControl builds a grid of label and text pairs and
 * then calls update to fill them from the environment. pageCommit copies the fields back through
 * commitValues, stores the preferences, reinstalls the environment and then defers to the
 * superclass. An empty passphrase field clears the stored passphrase; any other text is passed on
 * as a char array to Secret.hideTrimmed.
 */
package de.obvara.security.device.thales.certificate.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.device.thales.common.ThalesEnvironment;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ThalesDigestSignerPreferencesPage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Created with SWT.PASSWORD so the typed text is masked.
	 */
	private TextViewer cPassphrase;

	/**
	 * Two-column grid that holds every label and text pair.
	 */
	private Composite cProperties;

	private TextViewer cKeyStoreId;

	private TextViewer cProtect;

	private TextViewer cModule;

	private TextViewer cSlot;

	public ThalesDigestSignerPreferencesPage() {
		super(Msg.getString("ThalesDigestSignerPreferencesPage.label"));
	}

	@Override
	protected void commitValues() {
		ThalesEnvironment environment = ThalesEnvironment.get();
		// Each viewer's value is cast to String; the other plain text fields are stored as
		// entered.
		environment.setKeyStoreId((String) cKeyStoreId.getValue());
		{
			String stringContent = (String) cPassphrase.getValue();
			// An empty field stores null rather than an empty secret, so clearing the field
			// removes the passphrase.
			if (StringTools.isEmpty(stringContent)) {
				environment.setPassphrase(null);
			} else {
				// The text is handed over as a char array to Secret.hideTrimmed.
				char[] content = stringContent.toCharArray();
				environment.setPassphrase(Secret.hideTrimmed(content));
			}
		}
		environment.setProtect((String) cProtect.getValue());
		environment.setModule((String) cModule.getValue());
		environment.setSlot((String) cSlot.getValue());
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		// The outer layout has one column that holds only the properties grid.
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		{
			cProperties = new Composite(composite, SWT.NONE);
			// Each Label is followed by its TextViewer, which fills one row, so the order of the
			// blocks below sets the row order.
			GridLayout layout2 = new GridLayout(2, false);
			SWTTools.configureLayout(layout2, false);
			cProperties.setLayout(layout2);
			{
				// The grid stretches across the page width but not its height.
				GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
				cProperties.setLayoutData(gridData);
			}
			{
				new Label(cProperties, SWT.NONE).setText(Msg.getString("ThalesDigestSignerPreferencesPage.KeyStoreId"));
				cKeyStoreId = new TextViewer(cProperties, SWT.SINGLE | SWT.BORDER);
				{
					GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
					cKeyStoreId.getControl().setLayoutData(gridData);
				}
			}
			{
				new Label(cProperties, SWT.NONE).setText(Msg.getString("ThalesDigestSignerPreferencesPage.Passphrase"));
				cPassphrase = new TextViewer(cProperties, SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);
				{
					GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
					cPassphrase.getControl().setLayoutData(gridData);
				}
			}
			{
				new Label(cProperties, SWT.NONE).setText(Msg.getString("ThalesDigestSignerPreferencesPage.Protect"));
				cProtect = new TextViewer(cProperties, SWT.SINGLE | SWT.BORDER);
				{
					GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
					cProtect.getControl().setLayoutData(gridData);
				}
			}
			{
				new Label(cProperties, SWT.NONE).setText(Msg.getString("ThalesDigestSignerPreferencesPage.Module"));
				cModule = new TextViewer(cProperties, SWT.SINGLE | SWT.BORDER);
				{
					GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
					cModule.getControl().setLayoutData(gridData);
				}
			}
			{
				new Label(cProperties, SWT.NONE).setText(Msg.getString("ThalesDigestSignerPreferencesPage.Slot"));
				cSlot = new TextViewer(cProperties, SWT.SINGLE | SWT.BORDER);
				{
					GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
					cSlot.getControl().setLayoutData(gridData);
				}
			}
		}
		// Runs only after all viewers exist, because update writes into each of them.
		update();
	}

	@Override
	protected boolean pageCommit() {
		// The values are copied into the environment first, so that preferencesStore and reinstall
		// both run on the edited settings.
		commitValues();
		ThalesEnvironment.get().preferencesStore();
		ThalesEnvironment.get().reinstall();
		return super.pageCommit();
	}

	@Override
	protected void update() {
		ThalesEnvironment environment = ThalesEnvironment.get();
		cKeyStoreId.setValue(environment.getKeyStoreId());
		// Passes the empty string as the second argument of CryptoTools.getString; on commit, an
		// empty field goes back to null.
		cPassphrase.setValue(CryptoTools.getString(environment.getPassphrase(), ""));
		cProtect.setValue(environment.getProtect());
		cModule.setValue(environment.getModule());
		cSlot.setValue(environment.getSlot());
	}

}
