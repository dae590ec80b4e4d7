/*
 * Builds and parses PKCS #1 type 2 blocks. It pads a message up to the intended length set on the
 * base class with non-zero random bytes. Decoding skips that padding and returns everything after
 * the first zero byte that follows it.
 */
package de.obvara.security.encoding;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * EME-PKCS1-v1_5 (PKCS #1 block type 2, RFC 8017): <code>00 02 PS 00 M</code> with at least
 * eight random non-zero padding bytes, used for encryption.
 */
public class PKCS1Type2Encoding extends AbstractEncoding {

	public static final String NAME = "PKCS1Type2"; //$NON-NLS-1$

	private static final int MIN_PADDING = 8;

	private final SecureRandom random = new SecureRandom();

	public PKCS1Type2Encoding() {
		super();
	}

	@Override
	protected byte[] basicDecode(byte[] encoded) throws IOException {
		// A block whose leading zero byte was dropped is also accepted, so a block starting with
		// 02 decodes too.
		int i = encoded.length > 0 && encoded[0] == 0 ? 1 : 0;
		if (encoded.length < i + 2 || encoded[i] != 0x02) {
			throw new IOException("invalid encoding, block type 2 expected"); //$NON-NLS-1$
		}
		i++;
		int start = i;
		while (i < encoded.length && encoded[i] != 0) {
			i++;
		}
		// A missing zero separator or fewer than eight padding bytes is rejected; for example 00
		// 02, five non-zero bytes, then 00 fails.
		if (i >= encoded.length || i - start < MIN_PADDING) {
			throw new IOException("invalid encoding, padding"); //$NON-NLS-1$
		}
		return Arrays.copyOfRange(encoded, i + 1, encoded.length);
	}

	@Override
	protected byte[] basicEncode(byte[] message) throws IOException {
		int length = getIntendedLengthBytes();
		if (length < 0) {
			throw new IOException("intended length not set"); //$NON-NLS-1$
		}
		// Three bytes go to the 00 02 header and the 00 separator; for a 128-byte block and a
		// 36-byte message, 89 padding bytes remain.
		int paddingLength = length - message.length - 3;
		if (paddingLength < MIN_PADDING) {
			throw new IOException("message too long"); //$NON-NLS-1$
		}
		byte[] result = new byte[length];
		result[0] = 0x00;
		result[1] = 0x02;
		for (int i = 2; i < 2 + paddingLength; i++) {
			byte b;
			do {
				b = (byte) random.nextInt(256);
			} while (b == 0);
			result[i] = b;
		}
		result[2 + paddingLength] = 0x00;
		System.arraycopy(message, 0, result, 3 + paddingLength, message.length);
		return result;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
