/*
 * Wraps an encrypted key as an OCTET STRING value; create takes a fresh instance from the factory
 * and stores the given bytes in it.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.OctetString;

/**
 * EncryptedKey ::= OCTET STRING
 */
public class EncryptedKey extends OctetString {

	public static class Factory extends OctetString.Factory<EncryptedKey> {
	}

	public static final Factory FACTORY = new Factory();

	static public EncryptedKey create(byte[] bytes) {
		EncryptedKey result = FACTORY.createNew();
		result.setBytes(bytes);
		return result;
	}

	public EncryptedKey() {
		super();
	}
}
