/*
 * Time-stamp attribute whose factory is built with its OID. Each value is a time-stamp token
 * handled as a CMS.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.common.Attribute;

import java.util.List;

/**
 * The signature time-stamp attribute (RFC 3161, RFC 5126): each value a TimeStampToken (a CMS).
 */
public class AttributeTimestamp extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeTimestamp> {

		public Factory() {
			super(OID);
		}
	}

	public static final String OID = "1.2.840.113549.1.9.16.2.14";

	public static final Factory FACTORY = new Factory();

	public AttributeTimestamp() {
		super();
	}

	public void addTimestamp(CMS timestamp) {
		addAttrValue(timestamp);
	}

	public CMS[] getTimestamps() {
		List<CMS> result = getAttrValues(CMS.FACTORY);
		// Copies the wrapped CMS list into an array of the same size; with no values the array is
		// empty.
		return result.toArray(new CMS[result.size()]);
	}
}
