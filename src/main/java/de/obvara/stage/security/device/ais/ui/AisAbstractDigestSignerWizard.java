/*
 * Extends the common signer wizard with the arguments that the AIS digest signers share. The
 * summary shown to the user is the base summary followed by the key entity and the chosen add-on
 * options. Finishing is allowed only when the base checks pass and validateArgs accepts the args;
 * its failure is stored through setException instead of leaving canFinish.
 */
package de.obvara.stage.security.device.ais.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.device.common.signing.CommonStageSignerWizard;

import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

/**
 * Common signer wizard for the AIS digest signers.
 */
public abstract class AisAbstractDigestSignerWizard extends
		CommonStageSignerWizard {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public AisAbstractDigestSignerWizard(
			IWizardFactory<? extends AisAbstractDigestSignerWizard> factory,
			IArgs args) {
		super(factory, args);
	}

	@Override
	protected String basicGetSummary() {
		StringBuilder sb = new StringBuilder(super.basicGetSummary());
		// The blank line is added only when the base produced text, so an empty base summary does
		// not start with empty lines.
		if (sb.length() > 0) {
			sb.append("\n");
			sb.append("\n");
		}
		String keyEntity = ArgTools.getString(getArgs(), "keyEntity", null); //$NON-NLS-1$
		if (!StringTools.isEmpty(keyEntity)) {
			sb.append(Msg.getString("AisAbstractDigestSignerWizard.summary.keyEntity", keyEntity)); //$NON-NLS-1$
		}
		// Revocation information and OCSP response are exclusive here: when both flags are true,
		// only the revocation line is shown.
		if (ArgTools.getBool(getArgs(), "addRevocationInformation", false)) { //$NON-NLS-1$
			sb.append("\n"); //$NON-NLS-1$
			sb.append(Msg.getString("AisAbstractDigestSignerWizard.summary.addRevocationInformation")); //$NON-NLS-1$
		} else if (ArgTools.getBool(getArgs(), "addOcspResponse", false)) { //$NON-NLS-1$
			sb.append("\n"); //$NON-NLS-1$
			sb.append(Msg.getString("AisAbstractDigestSignerWizard.summary.addOcspResponse")); //$NON-NLS-1$
		}
		if (ArgTools.getBool(getArgs(), "addTimestamp", false)) { //$NON-NLS-1$
			sb.append("\n"); //$NON-NLS-1$
			sb.append(Msg.getString("AisAbstractDigestSignerWizard.summary.addTimestamp")); //$NON-NLS-1$
		}

		return sb.toString();
	}

	@Override
	public boolean canFinish() {
		// Base checks run first, so validateArgs is reached only when they already pass.
		if (!super.canFinish()) {
			return false;
		}
		try {
			// Any exception from validateArgs, including one from a subclass override, is stored
			// and turns the result into false.
			validateArgs();
			return true;
		} catch (Exception e) {
			setException(e);
			return false;
		}
	}

	/**
	 * A null or empty key entity fails with a KnownReason carrying a localized message; subclasses
	 * can extend this check.
	 */
	protected void validateArgs() {
		String keyEntity = ArgTools.getString(getArgs(), "keyEntity", null); //$NON-NLS-1$
		if (StringTools.isEmpty(keyEntity)) {
			throw new KnownReason(Msg.getString("AisAbstractDigestSignerWizard.errorMessage.keyEntity")); //$NON-NLS-1$
		}
	}
}
