/*
 * Wraps an ASN.1 commitment rule so it can be passed around as an ICommitmentRule, with the
 * wrapped rule reachable through getImpl. The condition getters return null and the extension
 * lookups find nothing, whatever the wrapped rule holds, so a caller that needs the rule's content
 * reads it through getImpl.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.policy.CommitmentRule;
import de.obvara.security.signature.policy.IAlgorithmConstraintSet;
import de.obvara.security.signature.policy.IAttributeTrustCondition;
import de.obvara.security.signature.policy.ICommitmentRule;
import de.obvara.security.signature.policy.IExtension;
import de.obvara.security.signature.policy.ISignerAndVerifierRules;
import de.obvara.security.signature.policy.ISigningCertTrustCondition;
import de.obvara.security.signature.policy.ITimestampTrustCondition;

/**
 * An {@link ICommitmentRule} over an ASN.1 CommitmentRule. Like
 * {@link ASN1CommonRules} it does not interpret the single conditions.
 */
public class ASN1CommitmentRule implements ICommitmentRule {

	private final CommitmentRule impl;

	public ASN1CommitmentRule(CommitmentRule impl) {
		super();
		this.impl = impl;
	}

	@Override
	public IAlgorithmConstraintSet getAlgorithmConstraintSet() {
		// Null here, as in the other condition getters, means no condition is taken from the
		// wrapped rule.
		return null;
	}

	@Override
	public IAttributeTrustCondition getAttributeTrustCondition() {
		return null;
	}

	@Override
	public IExtension getExtension(String oid) {
		// Null for every OID, matching getExtensions being empty.
		return null;
	}

	@Override
	public IExtension[] getExtensions() {
		// Returns a new empty array on each call instead of null, so callers can iterate without a
		// null check.
		return new IExtension[0];
	}

	public CommitmentRule getImpl() {
		return impl;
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

}
