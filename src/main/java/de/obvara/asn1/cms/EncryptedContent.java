/*
 * Wraps the encrypted content octets of a CMS structure as an OCTET STRING value; create takes a
 * fresh instance from the factory and stores the given bytes in it.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.OctetString;

/**
 * EncryptedContent ::= OCTET STRING
 */
public class EncryptedContent extends OctetString {

	public static class Factory extends OctetString.Factory<EncryptedContent> {
	}

	public static final Factory FACTORY = new Factory();

	static public EncryptedContent create(byte[] bytes) {
		EncryptedContent result = FACTORY.createNew();
		result.setBytes(bytes);
		return result;
	}

	public EncryptedContent() {
		super();
	}
}
