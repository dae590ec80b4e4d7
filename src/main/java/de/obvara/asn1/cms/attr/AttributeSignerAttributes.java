/*
 * Signer-attributes attribute whose factory is built with its OID. It holds one SignerAttribute
 * value at index 0.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * The signer-attributes attribute (RFC 5126): one value SignerAttribute.
 */
public class AttributeSignerAttributes extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeSignerAttributes> {

		public Factory() {
			super(OID);
		}
	}

	public static final String OID = "1.2.840.113549.1.9.16.2.18";

	public static final Factory FACTORY = new Factory();

	public AttributeSignerAttributes() {
		super();
	}

	public SignerAttribute getSignerAttribute() {
		return SignerAttribute.FACTORY.create(getAttrValue(0));
	}

	public void setSignerAttribute(SignerAttribute signerAttribute) {
		// Writes index 0, the value the getter reads.
		setAttrValue(0, signerAttribute);
	}
}
