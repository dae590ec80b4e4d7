package de.obvara.security.encoding;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * EMSA-PKCS1-v1_5 (PKCS #1 block type 1, RFC 8017): <code>00 01 FF..FF 00 M</code>, used for
 * signatures; M is usually a DER encoded DigestInfo.
 */
public class PKCS1Type1Encoding extends AbstractEncoding {

	public static final String NAME = "PKCS1"; //$NON-NLS-1$

	/**
	 * Minimum number of padding bytes.
	 */
	private static final int MIN_PADDING = 8;

	public PKCS1Type1Encoding() {
		super();
	}

	@Override
	protected byte[] basicDecode(byte[] encoded) throws IOException {
		// the leading zero byte may have been lost in an integer conversion
		int i = encoded.length > 0 && encoded[0] == 0 ? 1 : 0;
		// After the optional leading zero, the block needs the type byte and at least one more
		// byte.
		if (encoded.length < i + 2 || encoded[i] != 0x01) {
			throw new IOException("invalid encoding, block type 1 expected"); //$NON-NLS-1$
		}
		i++;
		int start = i;
		while (i < encoded.length && encoded[i] == (byte) 0xFF) {
			i++;
		}
		// The FF run must be at least eight bytes long and must end in a zero separator.
		if (i >= encoded.length || encoded[i] != 0 || i - start < MIN_PADDING) {
			throw new IOException("invalid encoding, padding"); //$NON-NLS-1$
		}
		// Everything after the separator is the message, which may be empty.
		return Arrays.copyOfRange(encoded, i + 1, encoded.length);
	}

	@Override
	protected byte[] basicEncode(byte[] message) throws IOException {
		int length = getIntendedLengthBytes();
		if (length < 0) {
			throw new IOException("intended length not set"); //$NON-NLS-1$
		}
		// Three bytes go to 00, 01 and the separator, e.g. 256 bytes and a 51-byte DigestInfo
		// leave 202 bytes of FF.
		int paddingLength = length - message.length - 3;
		if (paddingLength < MIN_PADDING) {
			throw new IOException("message too long"); //$NON-NLS-1$
		}
		byte[] result = new byte[length];
		result[0] = 0x00;
		result[1] = 0x01;
		Arrays.fill(result, 2, 2 + paddingLength, (byte) 0xFF);
		result[2 + paddingLength] = 0x00;
		System.arraycopy(message, 0, result, 3 + paddingLength, message.length);
		return result;
	}

	/**
	 * The decoded block must equal the message; if only one of them is a DigestInfo, its hash
	 * is compared with the other.
	 */
	@Override
	protected boolean basicMatch(byte[] message, byte[] encoded) throws IOException {
		byte[] decoded = basicDecode(encoded);
		if (Arrays.equals(message, decoded)) {
			return true;
		}
		byte[] messageHash = hashOf(message);
		byte[] decodedHash = hashOf(decoded);
		// Both sides are DigestInfo structures that differ as a whole, so no hash-only comparison
		// applies.
		if (messageHash != null && decodedHash != null) {
			return false;
		}
		if (messageHash != null) {
			// The message is a DigestInfo and the block holds a bare hash.
			return Arrays.equals(messageHash, decoded);
		}
		if (decodedHash != null) {
			return Arrays.equals(decodedHash, message);
		}
		return false;
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * The hash of a DigestInfo, null if <code>data</code> is none.
	 */
	protected static byte[] hashOf(byte[] data) {
		try {
			// Any parse failure yields null, which marks the data as no DigestInfo.
			return DigestInfo.getInstance(ASN1Primitive.fromByteArray(data)).getDigest();
		} catch (Exception e) {
			return null;
		}
	}
}
