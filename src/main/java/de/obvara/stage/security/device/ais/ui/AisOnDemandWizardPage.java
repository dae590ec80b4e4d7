/*
 * Builds a wizard page whose text fields write straight into the wizard's argument map and
 * re-check the whole map on every edit. The page has a distinguished-name group, built only when
 * at least one of its show flags is not false, and a step-up group that is always built. Each
 * field's ArgModifyListener stores the text under its key, with empty text stored as null, and
 * then calls isArgsComplete. isArgsComplete requires a common name and a country code, writes an
 * X.500 name built from the non-empty values into "distinguishedName", and requires both step-up
 * values or neither. setWizard runs the same check once, and pageCommit adds "stepUpLanguage"
 * after the superclass commit succeeds.
 */
package de.obvara.stage.security.device.ais.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.ais.certificate.DorvovexX500NameStyle;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.stream.Stream;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.X500NameStyle;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AisOnDemandWizardPage extends
		AbstractSecurityWizardPage<AisOnDemandDigestSignerWizard> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Page name handed to the superclass constructor.
	 */
	public static final String NAME = "AisOnDemandWizardPage";

	private Text stepUpMessageText;

	private Text stepUpMSISDNText;

	private Text commonNameText;

	private Text countryCodeText;

	private Text emailText;

	private Text firstNameText;

	private Text organisationText;

	private Text orgUnitText;

	private Text pseudonymText;

	private Text serialNumberText;

	private Text surnameText;

	public AisOnDemandWizardPage() {
		super(NAME);
		setTitle(Msg.getString("AisOnDemandWizardPage.title"));
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		// The group children below are laid out in two columns: a label, then its text field.
		GridLayoutTools.applyLayout(control, 2, false);
		// the name group is only created if at least one of its fields is shown
		Stream.of("commonNameShow", "givenNameShow", "surnameShow",
				"orgUnitShow", "organizationShow", "countryCodeShow",
				"emailShow", "pseudonymShow", "serialNumberShow")
				.filter(a -> ArgTools.getBoolean(getArgs(), a, true)).findFirst().ifPresent(nameGroup -> createDistinguishedNameGroup(control));
		// The step-up group spans both columns and fills the full width.
		createStepUpGroup(control).setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		return control;
	}

	/**
	 * Every block below follows the same pattern: a label, then a bordered text field filled from
	 * args ("" if the value is absent), then a listener keyed to the same arg name. A hidden field
	 * creates no widget, so its Text field stays null. Its arg is still read by isArgsComplete, so
	 * a hidden commonName or countryCode must already be set in args, or the page never completes.
	 */
	protected void createDistinguishedNameGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridLayoutTools.applyLayout(group, 2, true);
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		group.setText(Msg.getString("AisOnDemandWizardPage.distinguishedNameGroup.text"));

		// Show flags default to true, so a field is hidden only when its flag is explicitly false.
		if (ArgTools.getBoolean(getArgs(), "commonNameShow", true)) {
			new Label(group, SWT.NONE).setText(Msg
					.getString("AisOnDemandWizardPage.commonNameLabel.text"));
			commonNameText = new Text(group, SWT.BORDER);
			commonNameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));
			// The initial text is set before the listener is attached, so filling the field does
			// not write back to args or run validation.
			commonNameText.setText(ArgTools.getString(getArgs(),
					"commonName", ""));
			commonNameText.addModifyListener(new ArgModifyListener("commonName"));
		}

		if (ArgTools.getBoolean(getArgs(),"givenNameShow", true)) {
			new Label(group, SWT.NONE).setText(Msg
					.getString("AisOnDemandWizardPage.givenNameLabel.text"));
			firstNameText = new Text(group, SWT.BORDER);
			firstNameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
			firstNameText.setText(ArgTools.getString(getArgs(),
					"givenName", ""));
			firstNameText.addModifyListener(new ArgModifyListener("givenName"));
		}

		if (ArgTools.getBoolean(getArgs(),"surnameShow", true)) {
			new Label(group, SWT.NONE).setText(Msg
					.getString("AisOnDemandWizardPage.surnameLabel.text"));
			surnameText = new Text(group, SWT.BORDER);
			surnameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
			surnameText.setText(ArgTools.getString(getArgs(),
					"surname", ""));
			surnameText.addModifyListener(new ArgModifyListener("surname"));
		}

		if (ArgTools.getBoolean(getArgs(),"pseudonymShow", true)) {
			new Label(group, SWT.NONE).setText(Msg
					.getString("AisOnDemandWizardPage.pseudonymLabel.text"));
			pseudonymText = new Text(group, SWT.BORDER);
			pseudonymText.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));
			pseudonymText.setText(ArgTools
					.getString(getArgs(), "pseudonym", ""));
			pseudonymText
					.addModifyListener(new ArgModifyListener("pseudonym"));
		}

		if (ArgTools.getBoolean(getArgs(),"serialNumberShow", true)) {
			new Label(group, SWT.NONE).setText(Msg
					.getString("AisOnDemandWizardPage.serialNumberLabel.text"));
			serialNumberText = new Text(group, SWT.BORDER);
			serialNumberText.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));
			serialNumberText.setText(ArgTools.getString(getArgs(),
					"serialNumber", ""));
			serialNumberText.addModifyListener(new ArgModifyListener(
					"serialNumber"));
		}

		if (ArgTools.getBoolean(getArgs(),"orgUnitShow", true)) {
			new Label(group, SWT.NONE).setText(Msg
					.getString("AisOnDemandWizardPage.orgUnitLabel.text"));
			orgUnitText = new Text(group, SWT.BORDER);
			orgUnitText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
			orgUnitText.setText(ArgTools.getString(getArgs(), "orgUnit",
					""));
			orgUnitText.addModifyListener(new ArgModifyListener("orgUnit"));
		}

		if (ArgTools.getBoolean(getArgs(),"organizationShow", true)) {
			new Label(group, SWT.NONE).setText(Msg
					.getString("AisOnDemandWizardPage.organizationLabel.text"));
			organisationText = new Text(group, SWT.BORDER);
			organisationText.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));
			organisationText.setText(ArgTools.getString(getArgs(),
					"organization", ""));
			organisationText
					.addModifyListener(new ArgModifyListener("organization"));
		}

		if (ArgTools.getBoolean(getArgs(),"countryCodeShow", true)) {
			new Label(group, SWT.NONE).setText(Msg
					.getString("AisOnDemandWizardPage.countryCodeLabel.text"));
			countryCodeText = new Text(group, SWT.BORDER);
			countryCodeText.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));
			countryCodeText.setText(ArgTools.getString(getArgs(),
					"countryCode", ""));
			countryCodeText.addModifyListener(new ArgModifyListener(
					"countryCode"));
		}

		if (ArgTools.getBoolean(getArgs(),"emailShow", true)) {
			new Label(group, SWT.NONE).setText(Msg
					.getString("AisOnDemandWizardPage.emailLabel.text"));
			emailText = new Text(group, SWT.BORDER);
			emailText
					.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			emailText.setText(ArgTools.getString(getArgs(), "email", ""));
			emailText.addModifyListener(new ArgModifyListener("email"));
		}
	}

	/**
	 * Both step-up fields are always built. The group is returned so that the caller can set its
	 * layout data.
	 */
	protected Control createStepUpGroup(Composite parent) {

		Group group = new Group(parent, SWT.NONE);
		GridLayoutTools.applyLayout(group, 2, true);
		group.setText(Msg.getString("AisOnDemandWizardPage.stepUpGroup.text"));
		new Label(group, SWT.NONE).setText(Msg
				.getString("AisOnDemandWizardPage.stepUpMSISDNLabel.text"));
		stepUpMSISDNText = new Text(group, SWT.BORDER);
		stepUpMSISDNText.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
				true, false));
		stepUpMSISDNText.setText(ArgTools.getString(getArgs(),
				"stepUpMSISDN", ""));
		stepUpMSISDNText.addModifyListener(new ArgModifyListener(
				"stepUpMSISDN"));

		new Label(group, SWT.NONE).setText(Msg
				.getString("AisOnDemandWizardPage.stepUpMessageLabel.text"));
		stepUpMessageText = new Text(group, SWT.BORDER);
		stepUpMessageText.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
				true, false));
		stepUpMessageText.setText(ArgTools.getString(getArgs(),
				"stepUpMessage", ""));
		stepUpMessageText.addModifyListener(new ArgModifyListener(
				"stepUpMessage"));
		return group;
	}

	/**
	 * Validates the args, not the widgets, so preset values of hidden fields count. RDNs are added
	 * in this order: CN, givenName, surname, pseudonym, serialNumber, OU, O, C, email. For
	 * example, commonName "A" and countryCode "CH" with all else empty give a name with only CN
	 * and C. An early return leaves any "distinguishedName" stored by an earlier call untouched.
	 */
	public boolean isArgsComplete() {

		IArgs args = getArgs();
		// Attribute names are resolved to OIDs through this style, and the same style formats the
		// built name in toString.
		X500NameStyle x500NameStyle = DorvovexX500NameStyle.INSTANCE;
		X500NameBuilder x500NameBuilder = new X500NameBuilder(x500NameStyle);

		String commonName = ArgTools.getString(args, "commonName", "");
		// The common name is checked first, so its message is the one shown when both required
		// values are missing.
		if (StringTools.isEmpty(commonName)) {
			setErrorMessage(Msg.getString("AisOnDemandWizardPage.errorMessage.commonName"));
			return false;
		} else {
			x500NameBuilder.addRDN(x500NameStyle.attrNameToOID("commonname"),
					commonName);
		}
		String givenName = ArgTools.getString(args, "givenName", "");
		if (!StringTools.isEmpty(givenName)) {
			x500NameBuilder.addRDN(x500NameStyle.attrNameToOID("givenname"),
					givenName);
		}

		String surname = ArgTools.getString(args, "surname", "");
		if (!StringTools.isEmpty(surname)) {
			x500NameBuilder.addRDN(x500NameStyle.attrNameToOID("surname"),
					surname);
		}

		String pseudonym = ArgTools.getString(args, "pseudonym", "");
		if (!StringTools.isEmpty(pseudonym)) {
			x500NameBuilder.addRDN(x500NameStyle.attrNameToOID("pseudonym"),
					pseudonym);
		}

		String serialNumber = ArgTools.getString(args, "serialNumber", "");
		if (!StringTools.isEmpty(serialNumber)) {
			x500NameBuilder.addRDN(
					x500NameStyle.attrNameToOID("serialnumber"), serialNumber);
		}

		String orgUnit = ArgTools.getString(args, "orgUnit", "");
		if (!StringTools.isEmpty(orgUnit)) {
			x500NameBuilder.addRDN(
					x500NameStyle.attrNameToOID("organizationalunitname"),
					orgUnit);
		}

		String organization = ArgTools.getString(args, "organization", "");
		if (!StringTools.isEmpty(organization)) {
			x500NameBuilder.addRDN(
					x500NameStyle.attrNameToOID("organizationname"),
					organization);
		}

		String countryCode = ArgTools.getString(args, "countryCode", "");
		if (StringTools.isEmpty(countryCode)) {
			setErrorMessage(Msg.getString("AisOnDemandWizardPage.errorMessage.countryCode"));
			return false;
		} else {
			x500NameBuilder.addRDN(x500NameStyle.attrNameToOID("countryname"),
					countryCode);
		}

		String email = ArgTools.getString(args, "email", "");
		if (!StringTools.isEmpty(email)) {
			x500NameBuilder.addRDN(x500NameStyle.attrNameToOID("emailaddress"),
					email);
		}
		// The value is stored only once both required values are present. This is a side effect of
		// every successful call up to this point.
		args.put("distinguishedName", x500NameBuilder.build().toString());

		// step up number and message must be given together or not at all
		if (args.get("stepUpMSISDN", null) == null ^ args.get("stepUpMessage", null) == null) {
			// The XOR is true when exactly one of the two is null. Because the listeners store
			// null for empty text, a cleared field counts as absent. For example, a number typed
			// with an empty message gives this error.
			setErrorMessage(Msg.getString("AisOnDemandWizardPage.errorMessage.stepUpMessage"));
			return false;
		}

		// Clears any message left by an earlier failing call.
		setErrorMessage(null);
		return true;
	}

	@Override
	protected boolean pageCommit() {
		if (!super.pageCommit()) {
			return false;
		}
		IArgs args = getArgs();
		// The language is "DE" only when a step-up message exists. Otherwise null is stored, which
		// replaces any value set earlier.
		args.put("stepUpLanguage",
				args.get("stepUpMessage", null) == null ? null : "DE");
		return true;
	}

	@Override
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
		// Evaluates completion as soon as the page is attached to a wizard, before any edit, so
		// preset args decide the initial completion state.
		setPageComplete(isArgsComplete());
	}

	/**
	 * One instance per field, bound to the arg key that the field edits.
	 */
	private class ArgModifyListener implements ModifyListener {

		private String arg;

		public ArgModifyListener(String arg) {
			this.arg = arg;
		}

		@Override
		public void modifyText(ModifyEvent e) {
			String value = ((Text) e.getSource()).getText();
			// Empty text becomes null, so args never hold an empty string for these keys, and the
			// XOR check sees a cleared field as absent.
			getArgs()
					.put(this.arg, value.isEmpty() ? null : value);
			setPageComplete(isArgsComplete());
		}
	}
}
