package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

/**
 * CommitmentRule ::= SEQUENCE { selCommitmentTypes SelectedCommitmentTypes,
 * signerAndVeriferRules [0] OPTIONAL, signingCertTrustCondition [1] OPTIONAL,
 * timeStampTrustCondition [2] OPTIONAL, attributeTrustCondition [3] OPTIONAL,
 * algorithmConstraintSet [4] OPTIONAL, signPolExtensions [5] OPTIONAL }
 */
public class CommitmentRule extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CommitmentRule> {
	}

	/**
	 * Built through this factory by SignatureValidationPolicy.getCommitmentRules. There are no
	 * field accessors here.
	 */
	public static final Factory FACTORY = new Factory();

	public CommitmentRule() {
		super();
	}
}
