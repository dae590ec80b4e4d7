/*
 * Wraps the Netscape certificate type flags in a DER bit string. It can be built from an int mask
 * of the constants below or parsed from any bit string form.
 */
package de.obvara.security.extension.common;

import org.bouncycastle.asn1.DERBitString;

/**
 * The Netscape certificate type (OID 2.16.840.1.113730.1.1), a bit string of the flags below.
 */
public class NetscapeCertificateType extends DERBitString {

	/**
	 * Flags count down from the high bit of the first byte: SSL_CLIENT is 0x80 and
	 * OBJECT_SIGNING_CA is 0x01. Combine them with |; for example, SSL_CLIENT | SMIME gives 0xA0.
	 */
	public static final int SSL_CLIENT = (1 << 7);

	public static final int SSL_SERVER = (1 << 6);

	public static final int SMIME = (1 << 5);

	public static final int OBJECT_SIGNING = (1 << 4);

	public static final int RESERVED = (1 << 3);

	public static final int SSL_CA = (1 << 2);

	public static final int SMIME_CA = (1 << 1);

	public static final int OBJECT_SIGNING_CA = (1 << 0);

	public static NetscapeCertificateType getInstance(Object obj) {
		// Null and existing instances are returned unchanged.
		if (obj == null || obj instanceof NetscapeCertificateType) {
			return (NetscapeCertificateType) obj;
		}
		// Any other input is read as a bit string and rebuilt from its int value.
		return new NetscapeCertificateType(DERBitString.getInstance(obj).intValue());
	}

	/**
	 * @param type
	 *            the flags ORed together
	 */
	public NetscapeCertificateType(int type) {
		// The inherited static helpers derive the content bytes and the count of unused trailing
		// bits from the mask.
		super(getBytes(type), getPadBits(type));
	}
}
