/*
 * Builds a two-tab preferences page for the on-demand AIS signer and moves nine distinguished-name
 * attributes between its widgets and the wizard factory's "args" preference node.
 * createControlContents creates both tabs. On the wizard tab, each attribute gets a check button,
 * a label and a text field, and toggling the button rewrites the label through updateLabel.
 * basicUpdateView loads each "<attribute>Show" flag and "<attribute>" value into the widgets.
 * pageCommit writes them back, asks the wizard factory to restore its preferences and then defers
 * to the superclass commit. The widget fields are only assigned when createControlContents runs,
 * so view updates and commits depend on it having run first.
 */
package de.obvara.stage.security.device.ais.ui;

import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.stage.security.device.ais.signer.AisOnDemandDigestSignerFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class AisOnDemandPreferencesPage extends AisAbstractPreferencesPage {

	/**
	 * Keeps one attribute's label in step with its check button. Each button gets its own
	 * instance, bound to the label created right after it, and the listener holds no other state.
	 */
	private static class ShowSelectionListener extends SelectionAdapter {

		private final Label label;

		private ShowSelectionListener(Label label) {
			super();
			this.label = label;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The cast holds because this class registers the listener only on SWT.CHECK buttons.
			// After the click, getSelection reports the new checked state.
			Button button = (Button) e.widget;
			updateLabel(label, button.getSelection());
			// Changing a label's text does not resize it in SWT, and the label's GridData has no
			// width hint. The group is therefore laid out again so the new wording, which may be
			// longer or shorter, fits.
			label.getParent().layout();
		}
	}

	/**
	 * Bundle used for every visible string on the page. Keys are the class name followed by widget
	 * and property, e.g. AisOnDemandPreferencesPage.showEmailButton.text.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Picks a label's wording from a checked state: checked yields the defaultValue message,
	 * unchecked the fixedValue message. Both the click listener and basicUpdateView go through
	 * this method, so loading and clicking always show the same text for the same state.
	 */
	private static void updateLabel(Label label, boolean attributePrefillable) {
		if (attributePrefillable) {
			label.setText(Msg.getString("AisOnDemandPreferencesPage.valueLabel.defaultValue.text")); //$NON-NLS-1$
		} else {
			label.setText(Msg.getString("AisOnDemandPreferencesPage.valueLabel.fixedValue.text")); //$NON-NLS-1$
		}
	}

	/**
	 * Widgets come in threes per attribute: a check button, a label whose wording follows the
	 * button, and a text holding the value. All stay null until createTabWizardSettings builds
	 * them, so basicUpdateView and pageCommit rely on it having run.
	 */
	private Label commonNameValueLabel;

	private Text commonNameValueText;

	private Label countryCodeValueLabel;

	private Text countryCodeValueText;

	private Label emailValueLabel;

	private Text emailValueText;

	private Label givenNameValueLabel;

	private Text givenNameValueText;

	private Label organizationValueLabel;

	private Text organizationValueText;

	private Label orgUnitValueLabel;

	private Text orgUnitValueText;

	private Label pseudonymValueLabel;

	private Text pseudonymValueText;

	private Label serialNumberValueLabel;

	private Text serialNumberValueText;

	/**
	 * Each button's selection is stored under the attribute key with Show appended, e.g.
	 * showEmailButton under emailShow.
	 */
	private Button showCommonNameButton;

	private Button showCountryCodeButton;

	private Button showEmailButton;

	private Button showGivenNameButton;

	private Button showOrganizationButton;

	private Button showOrgUnitButton;

	private Button showPseudonymButton;

	private Button showSerialNumberButton;

	private Button showSurnameButton;

	private Label surnameValueLabel;

	private Text surnameValueText;

	public AisOnDemandPreferencesPage() {
		super();
	}

	/**
	 * Copies stored settings into the wizard-tab widgets after the superclass update. All nine
	 * blocks follow one pattern, so adding an attribute needs four pieces with matching keys: a
	 * widget trio, a creation block, a load block here and a save block in pageCommit.
	 */
	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		getPreferences().node("args"); //$NON-NLS-1$
		// Reads the same wizard-factory node that pageCommit writes to. The factory is looked up
		// again on every call, not cached.
		IPreferences signerPreferences = getWizardFactory().getPreferences().node("args"); //$NON-NLS-1$
		{
			// A missing key defaults to "true", so on first use every button starts checked and
			// its label shows the defaultValue wording. Boolean.valueOf gives true only for text
			// equal to true ignoring case, so any other stored text, e.g. "yes", loads as
			// unchecked.
			Boolean attributePrefillable = Boolean.valueOf(signerPreferences.get("commonNameShow", //$NON-NLS-1$
					Boolean.TRUE.toString()));
			showCommonNameButton.setSelection(attributePrefillable);
			// This call is needed in addition to the listener, because setSelection does not fire
			// a selection event. Without it the label would keep the empty text it has from
			// creation.
			updateLabel(commonNameValueLabel, attributePrefillable);
			// A missing value loads as an empty text field.
			commonNameValueText.setText(signerPreferences.get("commonName", //$NON-NLS-1$
					"")); //$NON-NLS-1$
		}
		{
			Boolean attributePrefillable = Boolean.valueOf(signerPreferences.get("givenNameShow", //$NON-NLS-1$
					Boolean.TRUE.toString()));
			showGivenNameButton.setSelection(attributePrefillable);
			updateLabel(givenNameValueLabel, attributePrefillable);
			givenNameValueText.setText(signerPreferences.get("givenName", //$NON-NLS-1$
					"")); //$NON-NLS-1$
		}
		{
			Boolean attributePrefillable = Boolean.valueOf(signerPreferences.get("surnameShow", //$NON-NLS-1$
					Boolean.TRUE.toString()));
			showSurnameButton.setSelection(attributePrefillable);
			updateLabel(surnameValueLabel, attributePrefillable);
			surnameValueText.setText(signerPreferences.get("surname", //$NON-NLS-1$
					"")); //$NON-NLS-1$
		}
		{
			Boolean attributePrefillable = Boolean.valueOf(signerPreferences.get("pseudonymShow", //$NON-NLS-1$
					Boolean.TRUE.toString()));
			showPseudonymButton.setSelection(attributePrefillable);
			updateLabel(pseudonymValueLabel, attributePrefillable);
			pseudonymValueText.setText(signerPreferences.get("pseudonym", //$NON-NLS-1$
					"")); //$NON-NLS-1$
		}
		{
			Boolean attributePrefillable = Boolean.valueOf(signerPreferences.get("serialNumberShow", //$NON-NLS-1$
					Boolean.TRUE.toString()));
			showSerialNumberButton.setSelection(attributePrefillable);
			updateLabel(serialNumberValueLabel, attributePrefillable);
			serialNumberValueText.setText(signerPreferences.get("serialNumber", //$NON-NLS-1$
					"")); //$NON-NLS-1$
		}
		{
			Boolean attributePrefillable = Boolean.valueOf(signerPreferences.get("orgUnitShow", //$NON-NLS-1$
					Boolean.TRUE.toString()));
			showOrgUnitButton.setSelection(attributePrefillable);
			updateLabel(orgUnitValueLabel, attributePrefillable);
			orgUnitValueText.setText(signerPreferences.get("orgUnit", //$NON-NLS-1$
					"")); //$NON-NLS-1$
		}
		{
			Boolean attributePrefillable = Boolean.valueOf(signerPreferences.get("organizationShow", //$NON-NLS-1$
					Boolean.TRUE.toString()));
			showOrganizationButton.setSelection(attributePrefillable);
			updateLabel(organizationValueLabel, attributePrefillable);
			organizationValueText.setText(signerPreferences.get("organization", //$NON-NLS-1$
					"")); //$NON-NLS-1$
		}
		{
			Boolean attributePrefillable = Boolean.valueOf(signerPreferences.get("countryCodeShow", //$NON-NLS-1$
					Boolean.TRUE.toString()));
			showCountryCodeButton.setSelection(attributePrefillable);
			updateLabel(countryCodeValueLabel, attributePrefillable);
			countryCodeValueText.setText(signerPreferences.get("countryCode", //$NON-NLS-1$
					"")); //$NON-NLS-1$
		}
		{
			Boolean attributePrefillable = Boolean.valueOf(signerPreferences.get("emailShow", //$NON-NLS-1$
					Boolean.TRUE.toString()));
			showEmailButton.setSelection(attributePrefillable);
			updateLabel(emailValueLabel, attributePrefillable);
			emailValueText.setText(signerPreferences.get("email", //$NON-NLS-1$
					"")); //$NON-NLS-1$
		}
	}

	/**
	 * Fills the parent with a tab folder spanning two grid columns and taking extra space in both
	 * directions. Tabs appear in creation order, signature settings first, then wizard settings.
	 */
	@Override
	protected void createControlContents(Composite parent) {
		TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
		// Dialog units are initialised from the tab folder before either tab is built, because the
		// 21-DLU label indents in createTabWizardSettings are converted to pixels with these
		// metrics.
		initializeDialogUnits(tabFolder);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		createTabSignatureSettings(tabFolder);
		createTabWizardSettings(tabFolder);
	}

	protected void createTabSignatureSettings(TabFolder parent) {
		TabItem tabSignature = new TabItem(parent, SWT.NONE);
		tabSignature.setText(Msg.getString("AisOnDemandPreferencesPage.signatureSettingsTabItem.text")); //$NON-NLS-1$
		// SWT requires a TabItem's control to be a child of the TabFolder itself, so the composite
		// is created on the folder and only then attached to the item.
		Composite tabComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gridLayout, true);
		tabComposite.setLayout(gridLayout);
		tabSignature.setControl(tabComposite);
		createSignatureSettings(tabComposite);
	}

	/**
	 * Builds the second tab, whose only content is the distinguished-name group holding the nine
	 * attribute rows.
	 */
	protected void createTabWizardSettings(TabFolder parent) {
		TabItem tabWizard = new TabItem(parent, SWT.NONE);
		tabWizard.setText(Msg.getString("AisOnDemandPreferencesPage.wizardSettingsTabItem.text")); //$NON-NLS-1$
		Composite tabComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gridLayout, true);
		tabComposite.setLayout(gridLayout);
		tabWizard.setControl(tabComposite);
		// distinguished name
		{
			Group distinguishedNameGroup = new Group(tabComposite, SWT.NONE);
			GridLayout distinguishedNameGroupLayout = new GridLayout(2, false);
			GridLayoutTools.configureLayout(distinguishedNameGroupLayout, true);
			distinguishedNameGroup.setLayout(distinguishedNameGroupLayout);
			// The group spans both columns of the tab and fills horizontally without growing
			// vertically.
			distinguishedNameGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
			distinguishedNameGroup.setText(Msg.getString("AisOnDemandPreferencesPage." + //$NON-NLS-1$
					"distinguishedNameGroup.text")); //$NON-NLS-1$
			{
				// Inside the two-column group, each attribute takes two rows: the check button
				// spans both columns, then the label fills column one and the text column two.
				// Creation order decides these cells, so within a block the button, label and text
				// must be created in this order.
				showCommonNameButton = new Button(distinguishedNameGroup, SWT.CHECK);
				showCommonNameButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
				showCommonNameButton.setText(Msg.getString("AisOnDemandPreferencesPage." + //$NON-NLS-1$
						"showCommonNameButton.text")); //$NON-NLS-1$
				commonNameValueLabel = new Label(distinguishedNameGroup, SWT.NONE);
				GridData commonNameValueLabelLayoutData = new GridData();
				// Indents the label by 21 dialog units relative to the button row above. The pixel
				// value depends on the font metrics set in createControlContents, and the label
				// stays empty until basicUpdateView calls updateLabel.
				commonNameValueLabelLayoutData.horizontalIndent = convertHorizontalDLUsToPixels(21);
				commonNameValueLabel.setLayoutData(commonNameValueLabelLayoutData);
				commonNameValueText = new Text(distinguishedNameGroup, SWT.BORDER);
				GridLayoutTools.applyHorizontalFill(commonNameValueText);
				// The listener is bound to this block's label only. Passing another block's label
				// would make this button rewrite the wrong row.
				showCommonNameButton.addSelectionListener(new ShowSelectionListener(commonNameValueLabel));
			}
			{
				showGivenNameButton = new Button(distinguishedNameGroup, SWT.CHECK);
				showGivenNameButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
				showGivenNameButton.setText(Msg.getString("AisOnDemandPreferencesPage." + //$NON-NLS-1$
						"showGivenNameButton.text")); //$NON-NLS-1$
				givenNameValueLabel = new Label(distinguishedNameGroup, SWT.NONE);
				GridData givenNameValueLabelLayoutData = new GridData();
				givenNameValueLabelLayoutData.horizontalIndent = convertHorizontalDLUsToPixels(21);
				givenNameValueLabel.setLayoutData(givenNameValueLabelLayoutData);
				givenNameValueText = new Text(distinguishedNameGroup, SWT.BORDER);
				GridLayoutTools.applyHorizontalFill(givenNameValueText);
				showGivenNameButton.addSelectionListener(new ShowSelectionListener(givenNameValueLabel));
			}
			{
				showSurnameButton = new Button(distinguishedNameGroup, SWT.CHECK);
				showSurnameButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
				showSurnameButton.setText(Msg.getString("AisOnDemandPreferencesPage." + //$NON-NLS-1$
						"showSurnameButton.text")); //$NON-NLS-1$
				surnameValueLabel = new Label(distinguishedNameGroup, SWT.NONE);
				GridData surnameValueLabelLayoutData = new GridData();
				surnameValueLabelLayoutData.horizontalIndent = convertHorizontalDLUsToPixels(21);
				surnameValueLabel.setLayoutData(surnameValueLabelLayoutData);
				surnameValueText = new Text(distinguishedNameGroup, SWT.BORDER);
				GridLayoutTools.applyHorizontalFill(surnameValueText);
				showSurnameButton.addSelectionListener(new ShowSelectionListener(surnameValueLabel));
			}
			{
				showPseudonymButton = new Button(distinguishedNameGroup, SWT.CHECK);
				showPseudonymButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
				showPseudonymButton.setText(Msg.getString("AisOnDemandPreferencesPage." + //$NON-NLS-1$
						"showPseudonymButton.text")); //$NON-NLS-1$
				pseudonymValueLabel = new Label(distinguishedNameGroup, SWT.NONE);
				GridData pseudonymValueLabelLayoutData = new GridData();
				pseudonymValueLabelLayoutData.horizontalIndent = convertHorizontalDLUsToPixels(21);
				pseudonymValueLabel.setLayoutData(pseudonymValueLabelLayoutData);
				pseudonymValueText = new Text(distinguishedNameGroup, SWT.BORDER);
				GridLayoutTools.applyHorizontalFill(pseudonymValueText);
				showPseudonymButton.addSelectionListener(new ShowSelectionListener(pseudonymValueLabel));
			}
			{
				showSerialNumberButton = new Button(distinguishedNameGroup, SWT.CHECK);
				showSerialNumberButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
				showSerialNumberButton.setText(Msg.getString("AisOnDemandPreferencesPage." + //$NON-NLS-1$
						"showSerialNumberButton.text")); //$NON-NLS-1$
				serialNumberValueLabel = new Label(distinguishedNameGroup, SWT.NONE);
				GridData serialNumberValueLabelLayoutData = new GridData();
				serialNumberValueLabelLayoutData.horizontalIndent = convertHorizontalDLUsToPixels(21);
				serialNumberValueLabel.setLayoutData(serialNumberValueLabelLayoutData);
				serialNumberValueText = new Text(distinguishedNameGroup, SWT.BORDER);
				GridLayoutTools.applyHorizontalFill(serialNumberValueText);
				showSerialNumberButton.addSelectionListener(new ShowSelectionListener(serialNumberValueLabel));
			}
			{
				showOrgUnitButton = new Button(distinguishedNameGroup, SWT.CHECK);
				showOrgUnitButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
				showOrgUnitButton.setText(Msg.getString("AisOnDemandPreferencesPage." + //$NON-NLS-1$
						"showOrgUnitButton.text")); //$NON-NLS-1$
				orgUnitValueLabel = new Label(distinguishedNameGroup, SWT.NONE);
				GridData orgUnitValueLabelLayoutData = new GridData();
				orgUnitValueLabelLayoutData.horizontalIndent = convertHorizontalDLUsToPixels(21);
				orgUnitValueLabel.setLayoutData(orgUnitValueLabelLayoutData);
				orgUnitValueText = new Text(distinguishedNameGroup, SWT.BORDER);
				GridLayoutTools.applyHorizontalFill(orgUnitValueText);
				showOrgUnitButton.addSelectionListener(new ShowSelectionListener(orgUnitValueLabel));
			}
			{
				showOrganizationButton = new Button(distinguishedNameGroup, SWT.CHECK);
				showOrganizationButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
				showOrganizationButton.setText(Msg.getString("AisOnDemandPreferencesPage." + //$NON-NLS-1$
						"showOrganizationButton.text")); //$NON-NLS-1$
				organizationValueLabel = new Label(distinguishedNameGroup, SWT.NONE);
				GridData organizationValueLabelLayoutData = new GridData();
				organizationValueLabelLayoutData.horizontalIndent = convertHorizontalDLUsToPixels(21);
				organizationValueLabel.setLayoutData(organizationValueLabelLayoutData);
				organizationValueText = new Text(distinguishedNameGroup, SWT.BORDER);
				GridLayoutTools.applyHorizontalFill(organizationValueText);
				showOrganizationButton.addSelectionListener(new ShowSelectionListener(organizationValueLabel));
			}
			{
				showCountryCodeButton = new Button(distinguishedNameGroup, SWT.CHECK);
				showCountryCodeButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
				showCountryCodeButton.setText(Msg.getString("AisOnDemandPreferencesPage." + //$NON-NLS-1$
						"showCountryCodeButton.text")); //$NON-NLS-1$
				countryCodeValueLabel = new Label(distinguishedNameGroup, SWT.NONE);
				GridData countryCodeValueLabelLayoutData = new GridData();
				countryCodeValueLabelLayoutData.horizontalIndent = convertHorizontalDLUsToPixels(21);
				countryCodeValueLabel.setLayoutData(countryCodeValueLabelLayoutData);
				countryCodeValueText = new Text(distinguishedNameGroup, SWT.BORDER);
				GridLayoutTools.applyHorizontalFill(countryCodeValueText);
				showCountryCodeButton.addSelectionListener(new ShowSelectionListener(countryCodeValueLabel));
			}
			{
				// The email block is the last row. The block order here sets the visual order and
				// matches the load order in basicUpdateView and the save order in pageCommit, not
				// the alphabetical field order.
				showEmailButton = new Button(distinguishedNameGroup, SWT.CHECK);
				showEmailButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
				showEmailButton.setText(Msg.getString("AisOnDemandPreferencesPage." + //$NON-NLS-1$
						"showEmailButton.text")); //$NON-NLS-1$
				emailValueLabel = new Label(distinguishedNameGroup, SWT.NONE);
				GridData emailValueLabelLayoutData = new GridData();
				emailValueLabelLayoutData.horizontalIndent = convertHorizontalDLUsToPixels(21);
				emailValueLabel.setLayoutData(emailValueLabelLayoutData);
				emailValueText = new Text(distinguishedNameGroup, SWT.BORDER);
				GridLayoutTools.applyHorizontalFill(emailValueText);
				showEmailButton.addSelectionListener(new ShowSelectionListener(emailValueLabel));
			}
		}
	}

	/**
	 * Looks up the signer factory by the fully qualified name of AisOnDemandDigestSignerFactory
	 * and casts the result, so the factory registered under that name must be of that type.
	 */
	@Override
	protected AisOnDemandDigestSignerFactory getFactory() {
		return (AisOnDemandDigestSignerFactory) Outlet.get().lookupFactory(
				"de.obvara.stage.security.device.ais.signer.AisOnDemandDigestSignerFactory"); //$NON-NLS-1$
	}

	/**
	 * Uses the same class-name key as getFactory, so the wizard factory found is the one targeting
	 * that signer factory. The cast requires it to be an AisOnDemandDigestSignerWizardFactory.
	 */
	protected AisOnDemandDigestSignerWizardFactory getWizardFactory() {
		return (AisOnDemandDigestSignerWizardFactory) WizardTools.lookupWizardFactoryForTargetFactory(
				"de.obvara.stage.security.device.ais.signer.AisOnDemandDigestSignerFactory"); //$NON-NLS-1$
	}

	/**
	 * Writes every attribute's check state and text into the wizard factory's args node, using the
	 * keys basicUpdateView reads. It returns whatever the superclass commit returns.
	 */
	@Override
	protected boolean pageCommit() {
		getPreferences().node("args"); //$NON-NLS-1$
		IPreferences signerPreferences = getWizardFactory().getPreferences().node("args"); //$NON-NLS-1$
		{
			// The boolean is stored through put and read back in basicUpdateView with
			// Boolean.valueOf. The check state only survives the round trip if the stored text is
			// true or false.
			signerPreferences.put("commonNameShow", //$NON-NLS-1$
					showCommonNameButton.getSelection());
			// Text is stored as typed, without trimming. An empty field stores an empty string,
			// which loads back as an empty field.
			signerPreferences.put("commonName", //$NON-NLS-1$
					commonNameValueText.getText());
		}
		{
			signerPreferences.put("givenNameShow", //$NON-NLS-1$
					showGivenNameButton.getSelection());
			signerPreferences.put("givenName", //$NON-NLS-1$
					givenNameValueText.getText());
		}
		{
			signerPreferences.put("surnameShow", //$NON-NLS-1$
					showSurnameButton.getSelection());
			signerPreferences.put("surname", //$NON-NLS-1$
					surnameValueText.getText());
		}
		{
			signerPreferences.put("pseudonymShow", //$NON-NLS-1$
					showPseudonymButton.getSelection());
			signerPreferences.put("pseudonym", //$NON-NLS-1$
					pseudonymValueText.getText());
		}
		{
			signerPreferences.put("serialNumberShow", //$NON-NLS-1$
					showSerialNumberButton.getSelection());
			signerPreferences.put("serialNumber", //$NON-NLS-1$
					serialNumberValueText.getText());
		}
		{
			signerPreferences.put("orgUnitShow", //$NON-NLS-1$
					showOrgUnitButton.getSelection());
			signerPreferences.put("orgUnit", //$NON-NLS-1$
					orgUnitValueText.getText());
		}
		{
			signerPreferences.put("organizationShow", //$NON-NLS-1$
					showOrganizationButton.getSelection());
			signerPreferences.put("organization", //$NON-NLS-1$
					organizationValueText.getText());
		}
		{
			signerPreferences.put("countryCodeShow", //$NON-NLS-1$
					showCountryCodeButton.getSelection());
			signerPreferences.put("countryCode", //$NON-NLS-1$
					countryCodeValueText.getText());
		}
		{
			signerPreferences.put("emailShow", //$NON-NLS-1$
					showEmailButton.getSelection());
			signerPreferences.put("email", //$NON-NLS-1$
					emailValueText.getText());
		}
		// Runs after all eighteen puts, so the node already holds this page's values when the
		// wizard factory is asked to restore its preferences.
		getWizardFactory().preferencesRestore();
		return super.pageCommit();
	}
}
