/*
 * Decodes the commitment-type-indication attribute. The raw Attribute is parsed by the ASN.1
 * factory, and every CommitmentTypeIndication in it becomes a policy-layer
 * CommitmentTypeIndication that carries its type id. Its qualifiers are decoded through ASN1Tools
 * and attached, and the results form a CommitmentTypeIndicationAttribute.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.attr.AttributeCommitmentType;
import de.obvara.asn1.cms.attr.CommitmentTypeIndication;
import de.obvara.asn1.cms.attr.CommitmentTypeQualifier;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ICommitmentTypeIndicationAttribute;
import de.obvara.security.signature.attribute.impl.CommitmentTypeIndicationAttribute;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IQualifier;

import java.io.IOException;

public class CommitmentTypeIndicationAttributeDecoder implements
		IAttributeDecoder {

	public ICommitmentTypeIndicationAttribute decodeAttribute(Object o)
			throws IOException {
		Attribute attr = (Attribute) o;
		AttributeCommitmentType attrCmmt = (AttributeCommitmentType) AttributeCommitmentType.FACTORY
				.create(attr);
		// A null parse result yields null rather than an empty attribute.
		if (attrCmmt == null)
			return null;

		// The output array matches the parsed indications one to one and keeps their order. For
		// example, three indications fill indexes 0, 1 and 2.
		ICommitmentTypeIndication[] bCommitments = new ICommitmentTypeIndication[attrCmmt
				.getCommitmentTypeIndications().length];
		int index = 0;
		for (CommitmentTypeIndication commitmentTypeIndication : attrCmmt
				.getCommitmentTypeIndications()) {
			bCommitments[index++] = decode(commitmentTypeIndication);
		}
		return new CommitmentTypeIndicationAttribute(bCommitments);
	}

	/**
	 * Protected, so a subclass may override how one indication is built. Qualifiers are optional,
	 * and any qualifier that decodes to null is dropped instead of stored.
	 */
	protected de.obvara.security.signature.policy.CommitmentTypeIndication decode(
			CommitmentTypeIndication commitmentTypeIndication)
			throws IOException {
		de.obvara.security.signature.policy.CommitmentTypeIndication bIndication = new de.obvara.security.signature.policy.CommitmentTypeIndication(
				commitmentTypeIndication.getCommitmentTypeId());
		CommitmentTypeQualifier[] qualifiers = commitmentTypeIndication
				.getCommitmentTypeQualifiers();
		if (qualifiers != null) {
			for (CommitmentTypeQualifier commitmentTypeQualifier : qualifiers) {
				IQualifier qualifier = decode(commitmentTypeQualifier);
				if (qualifier != null) {
					bIndication.addQualifier(qualifier);
				}
			}
		}
		return bIndication;
	}

	/**
	 * Decodes with IQualifier as the target type. The caller above drops a null result.
	 */
	protected IQualifier decode(CommitmentTypeQualifier qualifier)
			throws IOException {
        return (IQualifier) ASN1Tools.decodeObject(qualifier, IQualifier.class);
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.16";
	}

}
