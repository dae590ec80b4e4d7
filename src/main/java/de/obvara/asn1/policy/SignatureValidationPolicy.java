/*
 * Positional view of a SignatureValidationPolicy: signing period, common rules, commitment rules
 * and optional extensions are children 0 to 3, each wrapped by its type's factory on every call.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * SignatureValidationPolicy ::= SEQUENCE { signingPeriod SigningPeriod,
 * commonRules CommonRules, commitmentRules CommitmentRules, signPolExtensions
 * SignPolExtensions OPTIONAL }
 */
public class SignatureValidationPolicy extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignatureValidationPolicy> {
	}

	public static final Factory FACTORY = new Factory();

	public SignatureValidationPolicy() {
		super();
	}

	/**
	 * CommitmentRules ::= SEQUENCE OF CommitmentRule
	 */
	public CommitmentRule[] getCommitmentRules() {
		// Child 2 is itself a SEQUENCE OF CommitmentRule; its children are iterated and each
		// wrapped, while a missing child passes a null iterator to createAll.
		ASN1ValueHolder rules = getValueHolder().getChild(2);
		return ASN1BasedTools.createAll(CommitmentRule.FACTORY, rules == null ? null
				: rules.iterator());
	}

	public CommonRules getCommonRules() {
		return CommonRules.FACTORY.create(getValueHolder().getChild(1));
	}

	public SigningPeriod getSigningPeriod() {
		return SigningPeriod.FACTORY.create(getValueHolder().getChild(0));
	}

	/**
	 * The extensions or null when absent.
	 */
	public SignPolExtensions getSignPolExtensions() {
		// Index 3 follows the three required fields.
		return SignPolExtensions.FACTORY.create(getValueHolder().getChild(3));
	}
}
