/*
 * Preferences page for the Gears digest signer with two tabs. The general tab holds the service
 * URL and an editable table of signer presets; the security tab holds basic-authentication
 * credentials and a client certificate. basicUpdateView copies the stored preferences into the
 * controls. basicUpdateModel writes them back and then reconciles the locally edited preset set
 * with the registered presets, deleting, updating or inserting bean extensions and unregistering
 * or registering presets to match. The preset set is loaded from the registry once, in the
 * constructor, and the nested list viewer edits it in place. The preferences belong to the factory
 * looked up under GearsDigestSignerFactory.ID.
 */
package de.obvara.security.device.gears.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.security.certstore.CertificateSelectorFromLibControl;

import de.obvara.claptz.extension.runtime.BeanExtensions;
import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.device.gears.processor.GearsDigestSignerFactory;
import de.obvara.swt.control.UserPasswordControl;
import de.obvara.swt.viewer.common.AbstractObjectListViewer;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.CollectionRelationHandler;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.LayoutConstants;
import de.obvara.tools.validation.IValidationResult;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class GearsDigestSignerPreferencesPage extends CommonPreferencesPage {

	/**
	 * Table viewer over the page's preset set: new rows start as fresh GearsSignerPresets,
	 * deleting the last preset is refused, and editing a row opens a properties dialog.
	 */
	private class PresetsListViewer extends
			AbstractObjectListViewer<Set<GearsSignerPresets>> {

		protected PresetsListViewer(Composite parent, int style) {
			super(parent, style);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * de.obvara.swt.viewer.common.AbstractObjectListViewer#elementCreate()
		 */
		@Override
		protected Object elementCreate() {
			return new GearsSignerPresets();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * de.obvara.swt.viewer.common.AbstractObjectListViewer#elementDelete
		 * (java.lang.Object)
		 */
		@Override
		protected void elementDelete(Object item) {
			GearsSignerPresets preset = (GearsSignerPresets) item;
			// the last remaining presets must not be deleted
			if (presetsList.getValue().size() == 1) {
				RequestConfirmation.requestAcknowledge(null,
						CommonMessages.ErrorTitle, PACKAGE.Messages
								.getMessage(
										"GearsDigestSignerPreferencesPage.deleteError.message"), //$NON-NLS-1$
						30);
			} else {
				super.elementDelete(item);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * de.obvara.swt.viewer.common.AbstractObjectListViewer#elementEdit
		 * (java.lang.Object, boolean)
		 */
		@Override
		protected Object elementEdit(Object item, boolean isCreate) {
			// The dialog edits the item in place, so a changed existing preset is already updated
			// when this returns.
			int result = PropertiesTools
					.showProperties(
							GearsDigestSignerPreferencesPage.this.getComponent(),
							item,
							PACKAGE.Messages
									.getString("GearsDigestSignerPreferencesPage.propertiesDialog.title")); //$NON-NLS-1$
			// For a newly created preset, a dialog result of 1 makes this return null instead of
			// the item. An existing item is returned whatever the dialog result.
			if (isCreate && result == 1) {
				return null;
			}
			return item;
		}
	}

	private CertificateSelectorFromLibControl clientCertificateControl;

	/**
	 * Ordered by name, so presets with equal names count as one: adding a preset whose name is
	 * already present leaves the set unchanged.
	 */
	private Set<GearsSignerPresets> presets = new TreeSet<GearsSignerPresets>(
			(p1, p2) -> p1.getName().compareTo(p2.getName()));

	private PresetsListViewer presetsList;

	private Text urlText;

	private Button useBasicAuthButton;

	private Button useClientCertificateButton;

	private UserPasswordControl userPasswordControl;

	public GearsDigestSignerPreferencesPage() {
		super();
		// Starts as a copy of the registered presets. The viewer edits this set, not the registry,
		// and basicUpdateModel reconciles the two.
		presets.addAll(GearsSignerPresets.getRegisteredPresets());
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		IPreferences preferences = getPreferences();

		preferences.put("url", urlText.getText()); //$NON-NLS-1$

		preferences.put("useBasicAuth", //$NON-NLS-1$
				useBasicAuthButton.getSelection());
		String userName = userPasswordControl.getUserName();
		// An empty user name or password removes its key instead of storing an empty value.
		if (StringTools.isEmpty(userName)) {
			preferences.remove("basicAuthQualifiedUserName"); //$NON-NLS-1$
		} else {
			preferences.put("basicAuthQualifiedUserName", //$NON-NLS-1$
					userName);
		}
		String password = userPasswordControl.getPassword();
		if (StringTools.isEmpty(password)) {
			preferences
					.remove("basicAuthPassword"); //$NON-NLS-1$
		} else {
			// The password is stored as the encoded form produced by Secret.hide; basicUpdateView
			// reads it back with PreferencesTools.getSecret.
			preferences.put("basicAuthPassword", //$NON-NLS-1$
					Secret.hide(password.toCharArray()).getEncoded());
		}

		preferences.put("useClientCert", //$NON-NLS-1$
				useClientCertificateButton.getSelection());
		// The certificate selector and its store password are packed into one preference string,
		// which basicUpdateView later unpacks with setCertificateSelectorAndPassword.
		preferences
				.put("clientCert", //$NON-NLS-1$
						CertificateSelectorFromLibControl
								.getCertificateSelectorAndStorePassword(clientCertificateControl));

		// deleteSet starts as every registered preset and loses each one still in the local set,
		// so it ends with only the presets removed in the viewer. Example: registered {A
		// (default), B} and local {A, B, C} give deleteSet {}, updateSet {B} and insertSet {C}.
		Set<GearsSignerPresets> insertSet = new HashSet<GearsSignerPresets>();
		Set<GearsSignerPresets> deleteSet = new HashSet<GearsSignerPresets>(
				GearsSignerPresets.getRegisteredPresets());
		Set<GearsSignerPresets> updateSet = new HashSet<GearsSignerPresets>();
		for (GearsSignerPresets preset : presets) {
			// Default presets are only taken out of deleteSet; they are never updated or inserted,
			// so edits to them are not written as extensions.
			if (preset.isDefault()) {
				deleteSet.remove(preset);
			} else if (deleteSet.contains(preset)) {
				deleteSet.remove(preset);
				updateSet.add(preset);
			} else {
				insertSet.add(preset);
			}
		}

		// Removed presets lose their bean extension first and are then unregistered.
		deleteSet.stream().forEach(p -> {
			BeanExtensions.extensionDelete(p);
			p.unregister();
		});

		updateSet.stream().forEach(p -> {
			BeanExtensions.extensionUpdate(p);
		});

		// New presets are saved as bean extensions first and then registered.
		insertSet.stream().forEach(p -> {
			BeanExtensions.extensionInsert(p);
			p.register();
		});

		return result;
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		IPreferences preferences = getPreferences();

		// A missing url is shown as an empty field.
		urlText.setText(preferences.get("url", "")); //$NON-NLS-1$ //$NON-NLS-2$

		boolean useBasicAuth = preferences
				.getBoolean("useBasicAuth"); //$NON-NLS-1$
		useBasicAuthButton.setSelection(useBasicAuth);
		userPasswordControl
				.setUserName(preferences
						.get("basicAuthQualifiedUserName")); //$NON-NLS-1$

		// A missing password falls back to Secret.EMPTY, and CryptoTools.getString then shows it
		// as an empty string.
		Secret password = PreferencesTools
				.getSecret(preferences,
						"basicAuthPassword", //$NON-NLS-1$
						Secret.EMPTY);

		userPasswordControl.setPassword(CryptoTools.getString(password, "")); //$NON-NLS-1$

		// The dependent controls are enabled to match the stored checkboxes; the listeners added
		// in createTabSecurity keep them in step after that.
		userPasswordControl.setEnabled(useBasicAuth);

		boolean useClientCert = preferences
				.getBoolean("useClientCert"); //$NON-NLS-1$
		useClientCertificateButton.setSelection(useClientCert);

		String clientCert = preferences
				.get("clientCert"); //$NON-NLS-1$
		// The certificate control is filled only when a value is stored; otherwise it keeps its
		// current contents.
		if (clientCert != null) {
			CertificateSelectorFromLibControl.setCertificateSelectorAndPassword(
					clientCertificateControl, clientCert);
		}
		clientCertificateControl.setEnabled(useClientCert);

		// The viewer gets the page's own set, so its additions, deletions and edits change presets
		// directly.
		presetsList.setValue(presets);
	}

	@Override
	protected void createControl(Composite parent) {
		TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
		setControl(tabFolder);

		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(PACKAGE.Messages
				.getString("GearsDigestSignerPreferencesPage.generalSettingsTabItem.text")); //$NON-NLS-1$
		// The security tab is built right after the general tab, and both must exist before any
		// update method runs, because those methods use controls from both tabs.
		tabItem.setControl(createTabGeneral(tabFolder));

		tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(PACKAGE.Messages
				.getString("GearsDigestSignerPreferencesPage.securitySettingsTabItem.text")); //$NON-NLS-1$
		tabItem.setControl(createTabSecurity(tabFolder));

	}

	protected Control createTabGeneral(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 2, true);
		final Label label = new Label(composite, SWT.NONE);
		label.setText(PACKAGE.Messages
				.getString("GearsDigestSignerPreferencesPage.urlLabel.text")); //$NON-NLS-1$
		urlText = new Text(composite, SWT.BORDER);
		urlText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		Group presetsGroup = new Group(composite, SWT.NONE);
		GridLayoutTools.applyLayout(presetsGroup, 2, true);
		presetsGroup
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		presetsGroup.setText(PACKAGE.Messages
				.getString("GearsDigestSignerPreferencesPage.presetsGroup.text")); //$NON-NLS-1$

		presetsList = new PresetsListViewer(presetsGroup, SWT.NONE);
		presetsList.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		// Each column is bound to a named property of GearsSignerPresets: "name" here and
		// "description" below.
		presetsList
				.addColumnText(
						PACKAGE.Messages
								.getString("GearsDigestSignerPreferencesPage.presetsList.nameColumn.text"), //$NON-NLS-1$
						"name", //$NON-NLS-1$
						LayoutConstants.getMediumEntryFieldWidth(),
						SWT.NONE);
		presetsList
				.addColumnText(
						PACKAGE.Messages
								.getString("GearsDigestSignerPreferencesPage.presetsList.descriptionColumn.text"), //$NON-NLS-1$
						"description", //$NON-NLS-1$
						LayoutConstants.getEntryFieldWidth(), SWT.NONE);
		presetsList.setRelationProvider(new CollectionRelationHandler());
		return composite;
	}

	protected Control createTabSecurity(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 1, true);

		useBasicAuthButton = new Button(composite, SWT.CHECK);
		useBasicAuthButton.setText(PACKAGE.Messages
				.getString("GearsDigestSignerPreferencesPage.useBasicAuthButton.text")); //$NON-NLS-1$
		// Toggling the checkbox enables or disables the credential fields at once, without waiting
		// for a model update.
		useBasicAuthButton.addSelectionListener(SelectionListener
				.widgetSelectedAdapter((sev) -> userPasswordControl
						.setEnabled(useBasicAuthButton.getSelection())));

		userPasswordControl = new UserPasswordControl(composite, SWT.NONE);
		GridData userData = new GridData(SWT.FILL, SWT.NONE, true, false);
		userData.horizontalIndent = LayoutConstants.getIndent();
		userPasswordControl.setLayoutData(userData);

		useClientCertificateButton = new Button(composite, SWT.CHECK);
		useClientCertificateButton
				.setText(PACKAGE.Messages
						.getString("GearsDigestSignerPreferencesPage.useClientCertificateButton.text")); //$NON-NLS-1$
		useClientCertificateButton.addSelectionListener(SelectionListener
				.widgetSelectedAdapter((sev) -> clientCertificateControl
						.setEnabled(useClientCertificateButton.getSelection())));
		clientCertificateControl = new CertificateSelectorFromLibControl(
				composite, SWT.NONE);
		clientCertificateControl.setKeysOnly(true);
		GridData certData = new GridData(SWT.FILL, SWT.NONE, true, false);
		certData.horizontalIndent = LayoutConstants.getIndent();
		clientCertificateControl.setLayoutData(certData);

		return composite;
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// The cast requires the factory registered under GearsDigestSignerFactory.ID to be a
		// GearsDigestSignerFactory.
		return (GearsDigestSignerFactory) Outlet.get().lookupFactory(
				GearsDigestSignerFactory.ID);
	}

	@Override
	protected boolean pageCommit() {
		// Writes every control and reconciles the presets before the superclass commits.
		updateModel();
		return super.pageCommit();
	}
}
