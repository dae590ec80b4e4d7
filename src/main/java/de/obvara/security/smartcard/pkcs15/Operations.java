/*
 * Reads a PKCS#15 set of operations from an ASN.1 bit string and prints the set flags by name. No
 * per-flag queries are offered here, only the FLAG_ bit positions.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.DERBitString;

/**
 * The set of operations supported, stored as a bit string.
 * 
 */
public class Operations extends ASN1Based {
	static class Factory extends ASN1Based.Factory<Operations> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Bit positions; each equals the index of its name in FLAGS, so FLAG_HASH is 6 and FLAGS[6] is
	 * "hash".
	 */
	public static final int FLAG_COMPUTE_CHECKSUM = 0;
	public static final int FLAG_COMPUTE_SIGNATURE = 1;
	public static final int FLAG_VERIFY_CHECKSUM = 2;
	public static final int FLAG_VERIFY_SIGNATURE = 3;
	public static final int FLAG_ENCIPHER = 4;
	public static final int FLAG_DECIPHER = 5;
	public static final int FLAG_HASH = 6;
	public static final int FLAG_GENERATE_KEY = 7;

	public static final String[] FLAGS = new String[] { "compute-checksum",
			"compute-signature", "verify-checksum", "verify-signature",
			"encipher", "decipher", "hash", "generate-key", };

	protected byte[] getValue() {
		// Content bytes of the bit string, decoded again on every call.
		DERBitString bitString = getValueHolder().toDERBitString();
		return bitString.getBytes();
	}

	public Operations() {
		super();
	}

	@Override
	public void toString(PrettyPrinter pp) {
		ASN1Tools.printBitStringFlags(pp, getValue(), FLAGS);
	}

}
