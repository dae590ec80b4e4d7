package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DEROctetString;

/**
 * The reference of a public key (the PIN, CAN, MRZ or PUK used for PACE) in MANAGE SECURITY ENVIRONMENT (tag 83).
 */
public class PublicKeyReference extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<PublicKeyReference> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1TaggedHolder(false, TAG, new DEROctetString(new byte[0]));
		}
	}

	static public final Factory FACTORY = new Factory();

	/** The context tag number (tag 0x83). */
	static public final int TAG = 3;

	public PublicKeyReference() {
		super();
	}

	/**
	 * The reference, -1 when empty.
	 */
	public int getReference() {
		try {
			byte[] encoded = toASN1Primitive().getEncoded();
			// Byte 0 is tag 83 and byte 1 is a one byte length. The loop also stops at the end of
			// the encoding if the length claims more bytes than exist.
			int length = encoded.length > 1 ? encoded[1] & 0xff : 0;
			int result = -1;
			for (int i = 0; i < length && 2 + i < encoded.length; i++) {
				// Read big endian: content 00 03 gives 3, content 01 00 gives 256.
				result = (i == 0 ? 0 : result << 8) | (encoded[2 + i] & 0xff);
			}
			return result;
		} catch (java.io.IOException e) {
			return -1;
		}
	}

	public void setReference(Integer reference) {
		// Casts to a byte, so values above 255 keep only their low eight bits.
		setValueHolder(new ASN1TaggedHolder(false, TAG, new DEROctetString(
				reference == null ? new byte[0] : new byte[] { (byte) reference.intValue() })));
	}
}
