/*
 * Wraps a signature value as an OCTET STRING; create takes a fresh instance from the factory and
 * stores the given bytes in it.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.OctetString;

/**
 * SignatureValue ::= OCTET STRING
 */
public class SignatureValue extends OctetString {

	public static class Factory extends OctetString.Factory<SignatureValue> {
	}

	public static final Factory FACTORY = new Factory();

	static public SignatureValue create(byte[] bytes) {
		SignatureValue result = FACTORY.createNew();
		result.setBytes(bytes);
		return result;
	}

	public SignatureValue() {
		super();
	}
}
