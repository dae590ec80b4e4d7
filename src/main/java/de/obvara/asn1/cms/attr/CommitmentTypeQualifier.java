package de.obvara.asn1.cms.attr;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * CommitmentTypeQualifier ::= SEQUENCE { commitmentTypeIdentifier
 * CommitmentTypeIdentifier, qualifier ANY DEFINED BY commitmentTypeIdentifier
 * OPTIONAL }
 * <p>
 * It has the form of a {@link SigPolicyQualifierInfo}, so the qualifier
 * decoders apply.
 * </p>
 */
public class CommitmentTypeQualifier extends SigPolicyQualifierInfo {

	public static class Factory extends SigPolicyQualifierInfo.Factory<CommitmentTypeQualifier> {
	}

	public static final Factory FACTORY = new Factory();

	public CommitmentTypeQualifier() {
		super();
	}

	public void setCommitmentTypeIdentifier(String oid) {
		// Element 0 of the shared layout holds the commitment type identifier.
		setSigPolicyQualifierId(oid);
	}

	/**
	 * Set the qualifier, null for none.
	 */
	public void setQualifier(ASN1Encodable qualifier) {
		// Passing null removes element 1, so the optional qualifier is left out of the encoding.
		setSigQualifier(qualifier);
	}
}
