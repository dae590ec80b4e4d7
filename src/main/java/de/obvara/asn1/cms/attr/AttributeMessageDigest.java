/*
 * Message-digest attribute whose factory is built with its OID. It holds the digest as a single
 * OCTET STRING value.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DEROctetString;

/**
 * The message-digest attribute (RFC 5652): one value OCTET STRING.
 */
public class AttributeMessageDigest extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeMessageDigest> {

		public Factory() {
			super(OID);
		}
	}

	public static final String OID = "1.2.840.113549.1.9.4";

	public static final Factory FACTORY = new Factory();

	public AttributeMessageDigest() {
		super();
	}

	/**
	 * A new attribute holding the digest.
	 */
	static public AttributeMessageDigest create(byte[] digest) {
		AttributeMessageDigest result = FACTORY.createNew();
		// The digest bytes are wrapped as a DER OCTET STRING, the form that getMessageDigest
		// unwraps.
		result.addAttrValue(new DEROctetString(digest));
		return result;
	}

	/**
	 * The digest or null.
	 */
	public byte[] getMessageDigest() {
		ASN1ValueHolder value = getAttrValue(0);
		// Returns null when there is no value at index 0; otherwise the value is converted to an
		// octet string and its raw bytes are returned.
		return value == null ? null : value.toDEROctetString().getOctets();
	}
}
