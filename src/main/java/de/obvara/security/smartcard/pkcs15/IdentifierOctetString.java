/*
 * Identifier stored as an ASN.1 octet string.
 */
package de.obvara.security.smartcard.pkcs15;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.DEROctetString;

public class IdentifierOctetString extends Identifier {

	public static class Factory extends Identifier.Factory<IdentifierOctetString> {
	}

	public static final Factory FACTORY = new Factory();

	public IdentifierOctetString() {
		super();
	}

	@Override
	public byte[] getByteValue() {
		DEROctetString s = getValueHolder().toDEROctetString();
		return s.getOctets();
	}

	@Override
	public String getStringValue() {
		// Decodes the octets as UTF-8; invalid sequences become replacement characters, so the
		// text may not map back to the same bytes.
		return new String(getByteValue(), StandardCharsets.UTF_8);
	}

}
