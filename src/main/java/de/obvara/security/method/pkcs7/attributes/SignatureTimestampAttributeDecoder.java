/*
 * Decodes the signature-timestamp attribute by wrapping each contained CMS structure in a
 * TimestampToken, in the same order, and returning them in a SignatureTimestampAttribute.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.attr.AttributeTimestamp;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.pkcs7.timestamp.TimestampToken;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.signature.attribute.impl.SignatureTimestampAttribute;
import de.obvara.security.timestamp.ITimestamp;

import java.io.IOException;

public class SignatureTimestampAttributeDecoder implements IAttributeDecoder {

	public ISignatureTimestampAttribute decodeAttribute(Object o)
			throws IOException {
        Attribute attr = (Attribute) o;
		AttributeTimestamp attrCmmt = (AttributeTimestamp) AttributeTimestamp.FACTORY.create(attr);
		// An attribute with no timestamps is rejected with an IOException rather than decoded to
		// null, unlike the decoders here that return null for empty content.
		if (attrCmmt.size() > 0) {
			CMS[] timestamps= attrCmmt.getTimestamps();
			ITimestamp[] timestampTokens= new ITimestamp[timestamps.length];
			for (int i = 0; i < timestamps.length; i++) {
				timestampTokens[i]= new TimestampToken(timestamps[i]);
			}
			return new SignatureTimestampAttribute(timestampTokens);
		}
		throw new IOException("Attribute 'Timestamp' must have at least one entry");
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.14";
	}

}
