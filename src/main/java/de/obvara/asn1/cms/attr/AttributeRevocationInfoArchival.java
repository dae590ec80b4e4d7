/*
 * Revocation-info-archival attribute whose factory is built with its OID. Its one value at index 0
 * is read and written as a RevocationInfoArchival.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * The Adobe revocation information archival attribute (PDF reference, 12.8.3.3.2): one value RevocationInfoArchival.
 */
public class AttributeRevocationInfoArchival extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeRevocationInfoArchival> {

		public Factory() {
			super(OID);
		}
	}

	public static final String OID = "1.2.840.113583.1.1.8";

	public static final Factory FACTORY = new Factory();

	public AttributeRevocationInfoArchival() {
		super();
	}

	/**
	 * The revocation information or null.
	 */
	public RevocationInfoArchival getRevocationInfoArchival() {
		return RevocationInfoArchival.FACTORY.create(getAttrValue(0));
	}

	public void setRevocationInfoArchival(RevocationInfoArchival revocationInfoArchival) {
		// Writes index 0, the same value the getter reads.
		setAttrValue(0, revocationInfoArchival);
	}
}
