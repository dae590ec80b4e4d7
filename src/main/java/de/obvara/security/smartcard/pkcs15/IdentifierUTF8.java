/*
 * Identifier stored as an ASN.1 UTF8 string; the text is primary and the bytes are derived from
 * it.
 */
package de.obvara.security.smartcard.pkcs15;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.DERUTF8String;

public class IdentifierUTF8 extends Identifier {

	static class Factory extends Identifier.Factory<IdentifierUTF8> {

	}

	public static final Factory FACTORY = new Factory();

	public IdentifierUTF8() {
		super();
	}

	@Override
	public byte[] getByteValue() {
		// Re-encodes the text on each call, so "é" yields two bytes.
		return getStringValue().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String getStringValue() {
		DERUTF8String s = getValueHolder().toDERUTF8String();
		return s.getString();
	}

}
