/*
 * Adapts an ASN.1 CommonRules value to the ICommonRules interface by keeping it in impl. Every
 * accessor shown here returns null, whatever the argument, so callers of this type must be ready
 * for null extensions, signer and verifier rules, trust conditions and algorithm constraint sets.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.policy.CommonRules;
import de.obvara.security.signature.policy.IAlgorithmConstraintSet;
import de.obvara.security.signature.policy.IAttributeTrustCondition;
import de.obvara.security.signature.policy.ICommonRules;
import de.obvara.security.signature.policy.IExtension;
import de.obvara.security.signature.policy.ISignerAndVerifierRules;
import de.obvara.security.signature.policy.ISigningCertTrustCondition;
import de.obvara.security.signature.policy.ITimestampTrustCondition;

public class ASN1CommonRules implements ICommonRules {

	/**
	 * Set once by the constructor; none of the accessors below read it.
	 */
	private CommonRules impl;

	public ASN1CommonRules(CommonRules impl) {
		this.impl = impl;
	}

	@Override
	public IExtension getExtension(String id) {
		return null;
	}

	@Override
	public IExtension[] getExtensions() {
		return null;
	}

	@Override
	public ISignerAndVerifierRules getSignerAndVerifierRules() {
		return null;
	}

	@Override
	public ISigningCertTrustCondition getSigningCertTrustCondition() {
		return null;
	}

	@Override
	public ITimestampTrustCondition getTimestampTrustCondition() {
		return null;
	}

	@Override
	public IAttributeTrustCondition getAttributeTrustCondition() {
		return null;
	}

	@Override
	public IAlgorithmConstraintSet getAlgorithmConstraintSet() {
		return null;
	}

}
