/*
 * Revocation-values attribute whose factory is built with its OID. It carries a single
 * RevocationValues value.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * The revocation-values attribute (RFC 5126): one value RevocationValues.
 */
public class AttributeRevocationValues extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeRevocationValues> {

		public Factory() {
			super(OID);
		}
	}

	public static final String OID = "1.2.840.113549.1.9.16.2.24";

	public static final Factory FACTORY = new Factory();

	public AttributeRevocationValues() {
		super();
	}

	/**
	 * The revocation values or null.
	 */
	public RevocationValues getRevocationValues() {
		// Only value 0 is read; any further values are ignored.
		return RevocationValues.FACTORY.create(getAttrValue(0));
	}
}
