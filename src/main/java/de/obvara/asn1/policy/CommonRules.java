package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

/**
 * CommonRules ::= SEQUENCE { signerAndVeriferRules [0] OPTIONAL,
 * signingCertTrustCondition [1] OPTIONAL, timeStampTrustCondition [2]
 * OPTIONAL, attributeTrustCondition [3] OPTIONAL, algorithmConstraintSet [4]
 * OPTIONAL, signPolExtensions [5] OPTIONAL }
 */
public class CommonRules extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CommonRules> {
	}

	/**
	 * Built by SignatureValidationPolicy.getCommonRules. The tagged fields are reached through the
	 * value holder.
	 */
	public static final Factory FACTORY = new Factory();

	public CommonRules() {
		super();
	}
}
