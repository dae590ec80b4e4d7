/*
 * Commitment-type-indication attribute whose values are CommitmentTypeIndication entries. Each
 * call to the adder appends one value, and the getter wraps every value.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

import java.util.List;

/**
 * The commitment-type-indication attribute (RFC 5126): each value a CommitmentTypeIndication.
 */
public class AttributeCommitmentType extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeCommitmentType> {

		public Factory() {
			super(OID);
		}
	}

	public static final String OID = "1.2.840.113549.1.9.16.2.16";

	public static final Factory FACTORY = new Factory();

	public AttributeCommitmentType() {
		super();
	}

	public void addCommitmentTypeIndication(CommitmentTypeIndication indication) {
		addAttrValue(indication);
	}

	public CommitmentTypeIndication[] getCommitmentTypeIndications() {
		List<CommitmentTypeIndication> result = getAttrValues(CommitmentTypeIndication.FACTORY);
		// Copies the wrapped list into an array of the same size; an attribute with no values
		// gives an empty array, not null.
		return result.toArray(new CommitmentTypeIndication[result.size()]);
	}
}
