/*
 * Content-type attribute whose factory is built with its OID. It holds a single ContentType value,
 * read back from index 0.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.common.Attribute;

/**
 * The content-type attribute (RFC 5652): one value ContentType.
 */
public class AttributeContentType extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeContentType> {

		public Factory() {
			super(OID);
		}
	}

	public static final String OID = "1.2.840.113549.1.9.3";

	public static final Factory FACTORY = new Factory();

	public AttributeContentType() {
		super();
	}

	/**
	 * A new attribute holding contentType.
	 */
	static public AttributeContentType create(ContentType contentType) {
		// The attribute comes from the factory built with OID, so adding the one value completes
		// it.
		AttributeContentType result = FACTORY.createNew();
		result.addAttrValue(contentType);
		return result;
	}

	public ContentType getContentType() {
		return ContentType.FACTORY.create(getAttrValue(0));
	}
}
