/*
 * Turns a CMS signing-time attribute into an ISigningTimeAttribute carrying the decoded time, and
 * reports its object identifier through getOID.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.attr.AttributeSigningTime;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.security.signature.attribute.impl.SigningTimeAttribute;

/**
 * This is a codec for a 'signing-time' attribute (oid
 * 1.2.840.113549.1.9.5).
 * 
 */
public class SigningTimeAttributeDecoder implements IAttributeDecoder {

	@Override
	public ISigningTimeAttribute decodeAttribute(Object attr) {
		Attribute attribute = (Attribute) attr;
		AttributeSigningTime attributeSigningTime = (AttributeSigningTime) AttributeSigningTime.FACTORY
				.create(attribute);
		// When the factory yields no signing-time structure, null is returned instead of an
		// exception. The argument must still be an Attribute, or the cast above fails.
		if (attributeSigningTime == null) {
			return null;
		}
		return new SigningTimeAttribute(attributeSigningTime.getTime());
	}

	public String getOID() {
		return "1.2.840.113549.1.9.5";
	}
}
