/*
 * Typed view of a SignaturePolicyId SEQUENCE with the policy OID at child 0, the policy hash at
 * child 1 and an optional qualifier list at child 2. The list is created only when the first
 * qualifier is added, so an empty SIZE (1..MAX) sequence is never written.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * SignaturePolicyId ::= SEQUENCE { sigPolicyId SigPolicyId, sigPolicyHash
 * SigPolicyHash, sigPolicyQualifiers SEQUENCE SIZE (1..MAX) OF
 * SigPolicyQualifierInfo OPTIONAL }
 */
public class SignaturePolicyId extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignaturePolicyId> {
	}

	public static final Factory FACTORY = new Factory();

	public SignaturePolicyId() {
		super();
	}

	public void addSigPolicyQualifierInfo(SigPolicyQualifierInfo qualifier) {
		// Child 2 is taken as the qualifier list; a missing list is made and placed at index 2
		// before the qualifier is appended.
		ASN1ValueHolder qualifiers = getValueHolder().getChild(2);
		if (qualifiers == null) {
			qualifiers = new ASN1SequenceHolder();
			getValueHolder().setChild(2, qualifiers);
		}
		qualifiers.addChild(qualifier);
	}

	public OtherHashAlgAndValue getSigPolicyHash() {
		// The factory returns null when child 1 is absent.
		return OtherHashAlgAndValue.FACTORY.create(getValueHolder().getChild(1));
	}

	public String getSigPolicyId() {
		ASN1ValueHolder holder = getValueHolder().getChild(0);
		return holder == null ? null : holder.toDERObjectIdentifier().getId();
	}

	/**
	 * The qualifiers or null when there are none.
	 */
	public SigPolicyQualifierInfo[] getSigPolicyQualifierInfos() {
		ASN1ValueHolder qualifiers = getValueHolder().getChild(2);
		if (qualifiers == null) {
			// Returns null rather than an empty array, so callers can tell an absent member from
			// an empty one.
			return null;
		}
		// Builds one SigPolicyQualifierInfo view for each child of the list, in order.
		return ASN1BasedTools.createAll(SigPolicyQualifierInfo.FACTORY, qualifiers.iterator());
	}

	public void setSigPolicyHash(OtherHashAlgAndValue hash) {
		getValueHolder().setChild(1, hash);
	}

	public void setSigPolicyId(String oid) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(oid));
	}
}
