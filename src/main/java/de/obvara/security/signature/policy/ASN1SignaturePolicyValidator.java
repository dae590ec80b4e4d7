/*
 * Reviews a signature entry against the signing period of an ASN.1 signature policy. It marks the
 * result invalid when the test date from the validation parameters falls outside that period.
 * review creates a fresh VSSignatureEntry, hands it to checkSignatureValidationPolicy as the entry
 * to invalidate, and returns it. The entry that checkSignatureValidationPolicy returns is not used
 * there.
 */
package de.obvara.security.signature.policy;

import de.obvara.asn1.policy.SignPolicyInfo;
import de.obvara.asn1.policy.SignatureValidationPolicy;
import de.obvara.asn1.policy.SigningPeriod;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.policy.asn1.ASN1SignaturePolicy;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.message.IMessageBundle;

import java.util.Date;

public class ASN1SignaturePolicyValidator implements
		IReviewer<ISignatureEntry, IVSSignatureEntry> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ASN1SignaturePolicy policy;

	public ASN1SignaturePolicyValidator(ASN1SignaturePolicy policy) {
		super();
		this.policy = policy;
	}

	public IVSSignatureEntry checkSignatureValidationPolicy(
			ISignatureEntry subject, VSSignatureEntry previous,
			IValidationParameters params, SignatureValidationPolicy sigPolicy) {
		VSSignatureEntry current = new VSSignatureEntry(subject, -1);

		SigningPeriod period = sigPolicy.getSigningPeriod();
		Date testDate = params.getDateToTest();
		// Date.before and Date.after are strict, so a test date equal to notBefore or notAfter
		// still counts as inside the period and adds no message.
		if (testDate.before(period.getNotBefore())) {
			previous.invalidate(Msg.getString(
					"ASN1SignaturePolicyValidator.PolicyNotYetApplicable",
					new Object[] {}));
		}
		if (testDate.after(period.getNotAfter())) {
			previous.invalidate(Msg.getString(
					"ASN1SignaturePolicyValidator.PolicyNoMoreApplicable",
					new Object[] {}));
		}
		return current;
	}

	public ASN1SignaturePolicy getPolicy() {
		return policy;
	}

	protected SignPolicyInfo getPolicyInfo() {
		return getPolicy().getSignPolicyInfo();
	}

	@Override
	public IVSSignatureEntry review(ISignatureEntry subject,
			IVSSignatureEntry previous, IValidationParameters params) {
		// The previous result passed in is not consulted; each review starts from a new entry.
		VSSignatureEntry current = new VSSignatureEntry(subject, -1);
		checkSignatureValidationPolicy(subject, current, params,
				getPolicyInfo().getSignatureValidationPolicy());
		return current;
	}
}
