/*
 * Interprets a BIT STRING of object flags. Each query re-reads the raw bytes from the value holder
 * and tests one bit position with ASN1Tools, so nothing is cached. toString prints the set flags
 * by pairing bit positions with the names in FLAGS.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

/**
 * CommonObjectFlags ::= BIT STRING { private (0), modifiable (1), internal (2)
 * }
 */
@SuppressWarnings("serial")
public class CommonObjectFlags extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<CommonObjectFlags> {
	}

	public static final CommonObjectFlags.Factory FACTORY = new CommonObjectFlags.Factory();

	public static final int BIT_PRIVATE = 0;

	public static final int BIT_MODIFIABLE = 1;

	public static final int BIT_INTERNAL = 2;

	/**
	 * Index i names bit i, so this order must match the BIT_ constants: private 0, modifiable 1,
	 * internal 2.
	 */
	public static final String[] FLAGS = { "private", "modifiable", "internal" };

	protected byte[] getValue() {
		// Returns only the content bytes of the bit string. The bit is tested by ASN1Tools.
		return getValueHolder().toDERBitString().getBytes();
	}

	public boolean isInternal() {
		return de.obvara.asn1.model.ASN1Tools.getBitStringValue(getValue(), BIT_INTERNAL);
	}

	public boolean isModifiable() {
		return de.obvara.asn1.model.ASN1Tools.getBitStringValue(getValue(), BIT_MODIFIABLE);
	}

	public boolean isPrivate() {
		return de.obvara.asn1.model.ASN1Tools.getBitStringValue(getValue(), BIT_PRIVATE);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		de.obvara.asn1.model.ASN1Tools.printBitStringFlags(pp, getValue(),
				FLAGS);
	}

}
