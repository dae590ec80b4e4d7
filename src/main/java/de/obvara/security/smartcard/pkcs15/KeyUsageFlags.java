/*
 * Reads the PKCS#15 key usage flags from an ASN.1 bit string and converts them to a
 * CertificateUsage. Each query decodes the value holder again and tests one bit position through
 * ASN1Tools. toString prints the set flags by name.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.DERBitString;

public class KeyUsageFlags extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<KeyUsageFlags> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Bit positions, equal to the index of each name in FLAGS; BIT_DERIVE at 8 and
	 * BIT_NON_REPUDIATION at 9 lie in the second byte of the bit string.
	 */
	public static final int BIT_ENCRYPT = 0;
	public static final int BIT_DECRYPT = 1;
	public static final int BIT_SIGN = 2;
	public static final int BIT_SIGN_RECOVER = 3;
	public static final int BIT_WRAP = 4;
	public static final int BIT_UNWRAP = 5;
	public static final int BIT_VERIFY = 6;
	public static final int BIT_VERIFY_RECOVER = 7;
	public static final int BIT_DERIVE = 8;
	public static final int BIT_NON_REPUDIATION = 9;

	/**
	 * Flag names in bit order, used for printing.
	 */
	public static final String[] FLAGS = new String[] { "encrypt", "decrypt",
			"sign", "signRecover", "wrap", "unwrap", "verify", "verifyRecover",
			"derive", "nonRepudiation" };

	protected byte[] getValue() {
		// Content bytes of the bit string, decoded on every call.
		DERBitString bitString = getValueHolder().toDERBitString();
		return bitString.getBytes();
	}

	public KeyUsageFlags() {
		super();
	}

	public boolean isDecrypt() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_DECRYPT);
	}

	public boolean isDerive() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_DERIVE);
	}

	public boolean isEncrypt() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_ENCRYPT);
	}

	public boolean isNonRepudiation() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_NON_REPUDIATION);
	}

	public boolean isSign() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_SIGN);
	}

	public boolean isSignRecover() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_SIGN_RECOVER);
	}

	public boolean isUnwrap() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_UNWRAP);
	}

	public boolean isVerify() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_VERIFY);
	}

	public boolean isVerifyRecover() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_VERIFY_RECOVER);
	}

	public boolean isWrap() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_WRAP);
	}

	public CertificateUsage toCertificateUsage() {
		// Either signing flag counts as signing, so signRecover alone gives cryptoSign true; the
		// non-short-circuit | evaluates both queries.
		boolean cryptoSign = isSign() | isSignRecover();
		boolean nonRepudiation = isNonRepudiation();
		// Encrypt, wrap, verify, verifyRecover and derive are not passed on; unwrap and decrypt
		// map one to one.
		boolean unwrap = isUnwrap();
		boolean decrypt = isDecrypt();
		CertificateUsage certificateUsage = new CertificateUsage(cryptoSign,
				nonRepudiation, unwrap, decrypt, new String[0]);
		return certificateUsage;
	}

	@Override
	public void toString(PrettyPrinter pp) {
		ASN1Tools.printBitStringFlags(pp, getValue(), FLAGS);
	}

}
