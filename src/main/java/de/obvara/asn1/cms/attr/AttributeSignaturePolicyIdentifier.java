/*
 * Attribute for the signature-policy-identifier choice, in which each value is either a
 * SignaturePolicyId sequence or a NULL standing for an implied policy. The two adders append one
 * form each. The readers tell the forms apart by the shape of each value: sequences become
 * SignaturePolicyId objects, and a NULL marks the implied policy.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.DERNull;

/**
 * The signature-policy-identifier attribute (RFC 5126): SignaturePolicyIdentifier ::= CHOICE { signaturePolicyId SignaturePolicyId, signaturePolicyImplied NULL }.
 */
public class AttributeSignaturePolicyIdentifier extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeSignaturePolicyIdentifier> {

		public Factory() {
			super(OID);
		}
	}

	public static final String OID = "1.2.840.113549.1.9.16.2.15";

	public static final Factory FACTORY = new Factory();

	public AttributeSignaturePolicyIdentifier() {
		super();
	}

	public void addSignaturePolicyId(SignaturePolicyId signaturePolicyId) {
		addAttrValue(signaturePolicyId);
	}

	public void addSignaturePolicyImplied() {
		addAttrValue(DERNull.INSTANCE);
	}

	/**
	 * The explicit policies.
	 */
	public SignaturePolicyId[] getSignaturePolicyIdentifiers() {
		List<SignaturePolicyId> result = new ArrayList<SignaturePolicyId>();
		for (int i = 0; i < size(); i++) {
			ASN1ValueHolder value = getAttrValue(i);
			// Only sequence values count as explicit policies, and NULL or missing entries are
			// skipped. An attribute holding only the implied form therefore yields an empty array.
			if (value != null && value.isSequence()) {
				result.add(SignaturePolicyId.FACTORY.create(value));
			}
		}
		return result.toArray(new SignaturePolicyId[result.size()]);
	}

	public boolean hasImpliedPolicy() {
		for (int i = 0; i < size(); i++) {
			ASN1ValueHolder value = getAttrValue(i);
			// Returns true at the first value that is an ASN.1 NULL.
			if (value != null && ASN1Tools.isInstanceOf(value, ASN1Null.class)) {
				return true;
			}
		}
		return false;
	}
}
