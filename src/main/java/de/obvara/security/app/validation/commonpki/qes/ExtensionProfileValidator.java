/*
 * Checks a certificate's extensions against every profile in a set and collects the findings in
 * one DefaultValidationState. For each profile it first finds whether the OID is present and
 * whether it is marked critical. The profile's supportGen requirement is then applied to presence
 * or absence, and its critical requirement to the criticality flag. MUST and MUST_NOT breaches
 * invalidate the state, SHOULD and SHOULD_NOT breaches add warnings, and any other Requirement
 * value adds nothing.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.standard.validation.DefaultValidationState;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.security.cert.X509Extension;
import java.util.Set;

public class ExtensionProfileValidator {
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * 
	 * @param extension
	 *            must implement {@link X509Extension}.
	 * @param profile
	 * @param state
	 */
	protected void validate(X509Extension extension,
			IExtensionProfile profile, ValidationState state) {
		String oid = profile.getOid();
		String name = profile.getName();
		boolean hasOid = false;
		boolean isCritical = false;
		// Either set may be null; a null set counts as containing no OIDs.
		Set criticalExtensionOIDs = extension.getCriticalExtensionOIDs();
		Set nonCriticalExtensionOIDs = extension.getNonCriticalExtensionOIDs();
		// The critical set is checked first, so an OID listed in both sets is treated as critical.
		if (criticalExtensionOIDs != null
				&& criticalExtensionOIDs.contains(oid)) {
			hasOid = true;
			isCritical = true;
		} else if (nonCriticalExtensionOIDs != null
				&& nonCriticalExtensionOIDs.contains(oid)) {
			hasOid = true;
		}
		if (hasOid) {
			// When the extension is present, only MUST_NOT and SHOULD_NOT for supportGen produce a
			// finding.
			switch (profile.getSupportGen()) {
			case MUST_NOT:
				state.invalidate(Msg.getString(
						"ExtensionProfileValidator.ExtGenMustNot", name, oid)); //$NON-NLS-1$
				break;
			case SHOULD_NOT:
				state.addMessage(ValidationMessage
						.createWarning(Msg
								.getString(
										"ExtensionProfileValidator.ExtGenShouldNot", name, oid))); //$NON-NLS-1$
				break;
			}
			if (isCritical) {
				// A critical marking breaches only MUST_NOT or SHOULD_NOT.
				switch (profile.getCritical()) {
				case MUST_NOT:
					state.invalidate(Msg.getString(
							"ExtensionProfileValidator.ExtCriticalMustNot", name, oid)); //$NON-NLS-1$
					break;
				case SHOULD_NOT:
					state.addMessage(ValidationMessage
							.createWarning(Msg
									.getString(
											"ExtensionProfileValidator.ExtCriticalShouldNot", name, oid))); //$NON-NLS-1$
					break;
				}
			} else {
				// compulsory supplied extensions must not be marked as
				// nonCritical
				switch (profile.getCritical()) {
				case MUST:
					state.invalidate(Msg.getString(
							"ExtensionProfileValidator.ExtCriticalMust", name, oid)); //$NON-NLS-1$
					break;
				case SHOULD:
					state.addMessage(ValidationMessage
							.createWarning(Msg
									.getString(
											"ExtensionProfileValidator.ExtCriticalShould", name, oid))); //$NON-NLS-1$
					break;
				}
			}
		} else {
			// When the extension is absent, only MUST and SHOULD for supportGen produce a finding,
			// and criticality is not examined.
			switch (profile.getSupportGen()) {
			case MUST:
				state.invalidate(Msg.getString(
						"ExtensionProfileValidator.ExtGenMust", name, oid)); //$NON-NLS-1$
				break;
			case SHOULD:
				state.addMessage(ValidationMessage
						.createWarning(Msg
								.getString(
										"ExtensionProfileValidator.ExtGenShould", name, oid))); //$NON-NLS-1$
				break;
			}
		}
	}

	/**
	 * Every profile writes into one shared state, so findings accumulate. An empty profile set
	 * returns a new state with no messages.
	 */
	public IValidationState validate(X509Extension extension,
			IExtensionProfileSet eps) {
		ValidationState state = new DefaultValidationState();
		for (IExtensionProfile profile : eps.getExtensionProfiles()) {
			validate(extension, profile, state);
		}
		return state;
	}
}
