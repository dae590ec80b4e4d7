/*
 * Reads the subject key identifier at index 0 of a recipient key identifier sequence; the optional
 * date and other-attribute members that may follow are not accessed.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1Based;

/**
 * RecipientKeyIdentifier ::= SEQUENCE { subjectKeyIdentifier
 * SubjectKeyIdentifier, date GeneralizedTime OPTIONAL, other
 * OtherKeyAttribute OPTIONAL }
 */
public class RecipientKeyIdentifier extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RecipientKeyIdentifier> {
	}

	public static final Factory FACTORY = new Factory();

	public RecipientKeyIdentifier() {
		super();
	}

	public SubjectKeyIdentifier getSubjectKeyIdentifier() {
		return SubjectKeyIdentifier.FACTORY.create(getValueHolder().getChild(0));
	}
}
