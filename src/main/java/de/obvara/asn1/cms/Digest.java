/*
 * Typed OCTET STRING holding a message digest value.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.OctetString;

/**
 * Digest ::= OCTET STRING
 */
public class Digest extends OctetString {

	public static class Factory extends OctetString.Factory<Digest> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Builds an empty Digest and stores the given bytes as its octets.
	 */
	static public Digest create(byte[] bytes) {
		Digest result = FACTORY.createNew();
		result.setBytes(bytes);
		return result;
	}

	public Digest() {
		super();
	}
}
