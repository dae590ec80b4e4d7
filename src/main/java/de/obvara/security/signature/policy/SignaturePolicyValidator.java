package de.obvara.security.signature.policy;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.policy.asn1.ASN1SignaturePolicy;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;

/**
 * Picks a reviewer for a signature policy: an ASN.1 policy gets date-range checking, and any other
 * or null policy gets a pass-through reviewer.
 */
public class SignaturePolicyValidator {

	public static IReviewer<ISignatureEntry, IVSSignatureEntry> create(
			IPolicy policy) {
		if (policy instanceof ASN1SignaturePolicy) {
			return new ASN1SignaturePolicyValidator(
					(ASN1SignaturePolicy) policy);
		} else {
			// a trivial implementation with no policy checking
			return new IReviewer<ISignatureEntry, IVSSignatureEntry>() {

				@Override
				public IVSSignatureEntry review(ISignatureEntry subject,
						IVSSignatureEntry previous, IValidationParameters params) {
					// Returns the earlier result unchanged, or a new entry when there is none.
					if (previous != null) {
						return previous;
					}
					return new VSSignatureEntry(subject, -1);
				}
			};
		}
	}

	public static IReviewer<ISignatureEntry, IVSSignatureEntry> create(
			IPolicyReference policy) {
		IPolicy current = null;
		// Only an IPolicyId reference can resolve to a policy, and only to one already cached on
		// it. Every other case falls back to the pass-through reviewer.
		if (policy instanceof IPolicyId) {
			current = PolicyTools.lookupPolicy((IPolicyId) policy);
		}
		return create(current);
	}
}
