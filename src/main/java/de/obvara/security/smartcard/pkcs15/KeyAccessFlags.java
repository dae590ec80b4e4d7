/*
 * Reads the PKCS#15 key access flags from an ASN.1 bit string. Each isX method re-reads the bit
 * string from the value holder and tests one bit position through ASN1Tools. toString prints the
 * set flags by name.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.DERBitString;

public class KeyAccessFlags extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<KeyAccessFlags> {
	}

	/**
	 * Bit positions; each constant is also the index of its name in FLAGS, so the two must stay in
	 * step.
	 */
	public static final int BIT_SENSITIVE = 0;

	public static final int BIT_EXTRACTABLE = 1;
	public static final int BIT_ALWAYSSENSITIVE = 2;
	public static final int BIT_NEVEREXTRACTABLE = 3;
	public static final int BIT_LOCAL = 4;

	/**
	 * Names indexed by bit position, so FLAGS[BIT_LOCAL] is "local"; printBitStringFlags pairs
	 * them with the bits.
	 */
	public static final String[] FLAGS = new String[] { "sensitive",
			"extractable", "alwaysSensitive", "neverExtractable", "local", };

	public static final Factory FACTORY = new Factory();

	protected byte[] getValue() {
		DERBitString bitString = getValueHolder().toDERBitString();
		return bitString.getBytes();
	}

	public KeyAccessFlags() {
		super();
	}

	public boolean isAlwayssensitive() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_ALWAYSSENSITIVE);
	}

	public boolean isExtractable() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_EXTRACTABLE);
	}

	public boolean isLocal() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_LOCAL);
	}

	public boolean isNeverextractable() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_NEVEREXTRACTABLE);
	}

	public boolean isSensitive() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_SENSITIVE);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		ASN1Tools.printBitStringFlags(pp, getValue(), FLAGS);
	}

}
