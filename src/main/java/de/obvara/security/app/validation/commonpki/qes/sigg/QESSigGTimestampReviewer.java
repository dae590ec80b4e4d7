/*
 * Extends the inherited QES timestamp review with SigG checks on the timestamp data. A missing
 * timestamp or missing timestamp info fails the qualification. An IOException while reading the
 * info fails it with a common I/O error message. Otherwise the only possible finding is an
 * informational note when the timestamp policy equals the ISIS-MTT accredited policy identifier;
 * any other policy, or none, adds nothing.
 */
package de.obvara.security.app.validation.commonpki.qes.sigg;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESTimestampReviewer;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;

/**
 * Reviewer checking the signature timestamp according the BNetzA rules.
 * 
 */
public class QESSigGTimestampReviewer extends QESTimestampReviewer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public QESSigGTimestampReviewer() {
		super();
	}

	public QESSigGTimestampReviewer(int severity) {
		super(severity);
	}

	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_SigG;
	}

	@Override
	protected void validate(IVSTimestamp validatable,
			VSQualification qualification) {
		// The superclass review runs first, so its findings precede these.
		super.validate(validatable, qualification);
		ITimestamp timestamp = validatable.getTimestamp();
		if (timestamp == null) {
			qualification.invalidate(Msg.getString("QESSigGTimestampReviewer.tsDataMissing")); //$NON-NLS-1$
		} else {
			try {
				// Reading the timestamp info can throw an IOException, which is turned into a
				// failed qualification instead of being passed on.
				ITimestampInfo timestampInfo = timestamp.getTimestampInfo();
				if (timestampInfo == null) {
					qualification.invalidate(Msg.getString("QESSigGTimestampReviewer.tsInfoMissing")); //$NON-NLS-1$
				} else {
					// we are lenient here. We only issue an INFO if the policy
					// is an official German BNetzA Policy
					String policy = timestampInfo.getPolicy();
					// Calling equals on the constant's identifier keeps a null policy from
					// throwing; it simply does not match.
					if (ISISMTTObjectIdentifiers.id_isismtt_cp_accredited
							.getId().equals(policy)) {
						qualification
								.addMessage(ValidationMessage
										.createInfo(Msg
												.getString("QESSigGTimestampReviewer.tsInfoFoundSigGPolicy")));
					}
				}
			} catch (IOException e) {
				qualification
						.invalidate(CommonValidationMessages.ERROR_IO(e));
			}
		}
	}

	
}
