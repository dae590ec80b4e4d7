/*
 * Wraps a PKCS#15 label held as an ASN.1 UTF8 string, giving it as text or as its UTF-8 bytes.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.DERUTF8String;

/**
 * A {@link Label} used as a "user friendly" name.
 *
 *
 */
public class Label extends ASN1Based {

	static class Factory extends ASN1Based.Factory<Label> {
	}

	public static final Factory FACTORY = new Factory();

	public Label() {
		super();
	}

	public byte[] getByteValue() {
		// The bytes are re-encoded from the text on each call.
		return getStringValue().getBytes(StandardCharsets.UTF_8);
	}

	public String getStringValue() {
		DERUTF8String s = getValueHolder().toDERUTF8String();
		return s.getString();
	}

}
