/*
 * Wizard for the on-demand AIS signer. Its summary is the shared summary followed by the
 * distinguished name and, when set, the step-up MSISDN. After the base pages it adds an
 * AisOnDemandWizardPage. The ARG_ constants name argument keys, each paired with a key ending in
 * "Show".
 */
package de.obvara.stage.security.device.ais.ui;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

public class AisOnDemandDigestSignerWizard extends
		AisAbstractDigestSignerWizard {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ARG_COMMONNAME = "commonName"; //$NON-NLS-1$
	public static final String ARG_COMMONNAME_SHOW = "commonNameShow"; //$NON-NLS-1$
	public static final String ARG_COUNTRYCODE = "countryCode"; //$NON-NLS-1$
	public static final String ARG_COUNTRYCODE_SHOW = "countryCodeShow"; //$NON-NLS-1$
	public static final String ARG_EMAIL = "email"; //$NON-NLS-1$
	public static final String ARG_EMAIL_SHOW = "emailShow"; //$NON-NLS-1$
	public static final String ARG_GIVENNAME = "givenName"; //$NON-NLS-1$
	public static final String ARG_GIVENNAME_SHOW = "givenNameShow"; //$NON-NLS-1$
	public static final String ARG_ORGANIZATION = "organization"; //$NON-NLS-1$
	public static final String ARG_ORGANIZATION_SHOW = "organizationShow"; //$NON-NLS-1$
	public static final String ARG_ORGUNIT = "orgUnit"; //$NON-NLS-1$
	public static final String ARG_ORGUNIT_SHOW = "orgUnitShow"; //$NON-NLS-1$
	public static final String ARG_PSEUDONYM = "pseudonym"; //$NON-NLS-1$
	public static final String ARG_PSEUDONYM_SHOW = "pseudonymShow"; //$NON-NLS-1$
	public static final String ARG_SERIALNUMBER = "serialNumber"; //$NON-NLS-1$
	public static final String ARG_SERIALNUMBER_SHOW = "serialNumberShow"; //$NON-NLS-1$
	public static final String ARG_SURNAME = "surname"; //$NON-NLS-1$
	public static final String ARG_SURNAME_SHOW = "surnameShow"; //$NON-NLS-1$

	/**
	 * Takes the on-demand factory type, so this wizard is created only through
	 * AisOnDemandDigestSignerWizardFactory.
	 */
	public AisOnDemandDigestSignerWizard(AisOnDemandDigestSignerWizardFactory factory,
			IArgs args) {
		super(factory, args);
	}

	@Override
	protected String basicGetSummary() {
		// The parent summary already holds the key entity and add-on lines; a blank line separates
		// them from the on-demand part.
		StringBuilder sb = new StringBuilder(super.basicGetSummary());
		if (sb.length() > 0) {
			sb.append("\n"); //$NON-NLS-1$
			sb.append("\n"); //$NON-NLS-1$
		}
		// The distinguished name line is always appended, using the raw args value rather than
		// ArgTools with a default.
		sb
				.append(Msg
						.getString(
								"AisOnDemandDigestSignerWizard.summary.distinguishedName", getArgs().get("distinguishedName"))); //$NON-NLS-1$ //$NON-NLS-2$
		String stepUpMSISDN = ArgTools.getString(getArgs(),
				"stepUpMSISDN", null); //$NON-NLS-1$
		// The MSISDN line is added only for a non-empty value.
		if (!StringTools.isEmpty(stepUpMSISDN)) {
			sb.append("\n"); //$NON-NLS-1$
			sb.append(Msg
					.getString(
							"AisOnDemandDigestSignerWizard.summary.stepUpMSISDN", stepUpMSISDN)); //$NON-NLS-1$
		}
		return sb.toString();
	}

	@Override
	protected void basicStart() {
		// Base pages are added first, so the on-demand page comes last.
		super.basicStart();
		addPage(new AisOnDemandWizardPage());
	}

}
