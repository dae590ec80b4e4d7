/*
 * Signer-attributes-v2 attribute whose factory is built with its OID. It holds one
 * SignerAttributeV2 value at index 0.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * The signer-attributes-v2 attribute (ETSI EN 319 122-1): one value SignerAttributeV2.
 */
public class AttributeSignerAttributesV2 extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeSignerAttributesV2> {

		public Factory() {
			super(OID);
		}
	}

	public static final String OID = "0.4.0.19122.1.1";

	public static final Factory FACTORY = new Factory();

	public AttributeSignerAttributesV2() {
		super();
	}

	public SignerAttributeV2 getSignerAttribute() {
		return SignerAttributeV2.FACTORY.create(getAttrValue(0));
	}

	public void setSignerAttribute(SignerAttributeV2 signerAttribute) {
		// Writes index 0, the value the getter reads.
		setAttrValue(0, signerAttribute);
	}
}
