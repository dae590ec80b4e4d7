/*
 * Wraps a commitment-type indication: child 0 holds the identifier OID, and an optional qualifier
 * sequence follows it. The qualifiers are found by searching from index 1 for a sequence, and the
 * first added qualifier creates that sequence.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * CommitmentTypeIndication ::= SEQUENCE { commitmentTypeId
 * CommitmentTypeIdentifier, commitmentTypeQualifier SEQUENCE SIZE (1..MAX) OF
 * CommitmentTypeQualifier OPTIONAL }
 */
public class CommitmentTypeIndication extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CommitmentTypeIndication> {
	}

	public static final Factory FACTORY = new Factory();

	public CommitmentTypeIndication() {
		super();
	}

	public void addCommitmentTypeQualifier(CommitmentTypeQualifier qualifier) {
		// When no qualifier sequence is found, an empty one is placed at index 1 before the
		// qualifier is appended, so later calls reuse it.
		ASN1ValueHolder qualifiers = getValueHolder().getNextTyped(1, ASN1Sequence.class);
		if (qualifiers == null) {
			qualifiers = new ASN1SequenceHolder();
			getValueHolder().setChild(1, qualifiers);
		}
		qualifiers.addChild(qualifier);
	}

	public String getCommitmentTypeId() {
		ASN1ValueHolder holder = getValueHolder().getChild(0);
		// Returns null when child 0 is absent; otherwise returns the OID in dotted form.
		return holder == null ? null : holder.toDERObjectIdentifier().getId();
	}

	/**
	 * The qualifiers or null when there are none.
	 */
	public CommitmentTypeQualifier[] getCommitmentTypeQualifiers() {
		ASN1ValueHolder qualifiers = getValueHolder().getNextTyped(1, ASN1Sequence.class);
		// Returns null rather than an empty array when no qualifier sequence exists.
		if (qualifiers == null) {
			return null;
		}
		return ASN1BasedTools.createAll(CommitmentTypeQualifier.FACTORY, qualifiers.iterator());
	}

	public void setCommitmentTypeId(String oid) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(oid));
	}
}
