package de.obvara.postscript.filter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes ASCII base-85 data (PostScript ASCII85Decode) read from the underlying stream up to the
 * end marker "~" (the '~' is consumed, the '&gt;' after it is left). Whitespace is skipped, "z"
 * stands for four zero bytes, a final partial group is decoded as usual.
 */
public class ASCII85InputStream extends FilterInputStream {

	private final byte[] decoded = new byte[4];

	private int decodedLength = 0;

	private int decodedPosition = 0;

	private boolean eod = false;

	public ASCII85InputStream(InputStream in) {
		super(in);
	}

	/**
	 * Decode the next group into the buffer; false at the end of the data.
	 */
	protected boolean decodeGroup() throws IOException {
		if (eod) {
			return false;
		}
		int[] digits = new int[5];
		int count = 0;
		while (count < 5) {
			int c = in.read();
			// A partial group read before the end still decodes below.
			if (c == -1 || c == '~') {
				eod = true;
				break;
			}
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f' || c == 0) {
				continue;
			}
			// 'z' only counts at the start of a group; inside a group it fails the range check
			// below.
			if (c == 'z' && count == 0) {
				decoded[0] = decoded[1] = decoded[2] = decoded[3] = 0;
				decodedLength = 4;
				decodedPosition = 0;
				return true;
			}
			if (c < '!' || c > 'u') {
				throw new IOException("illegal character in ASCII85 data: " + c); //$NON-NLS-1$
			}
			digits[count++] = c - '!';
		}
		if (count == 0) {
			return false;
		}
		if (count == 1) {
			// One character cannot encode a byte.
			throw new IOException("illegal final ASCII85 group"); //$NON-NLS-1$
		}
		for (int i = count; i < 5; i++) {
			// Pads with 'u', the highest digit, and then keeps count - 1 bytes, so three
			// characters give two bytes.
			digits[i] = 'u' - '!';
		}
		// A long is needed because five digits reach 85^5 - 1, which is above the unsigned 32-bit
		// range.
		long value = 0;
		for (int i = 0; i < 5; i++) {
			value = value * 85 + digits[i];
		}
		for (int i = 3; i >= 0; i--) {
			decoded[i] = (byte) (value & 0xff);
			value >>>= 8;
		}
		decodedLength = count - 1;
		decodedPosition = 0;
		return true;
	}

	@Override
	public int available() throws IOException {
		// Counts only bytes already decoded; the underlying stream is not consulted.
		return decodedLength - decodedPosition;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		if (decodedPosition >= decodedLength && !decodeGroup()) {
			return -1;
		}
		return decoded[decodedPosition++] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		int n = 0;
		while (n < len) {
			int c = read();
			if (c == -1) {
				break;
			}
			b[off + n++] = (byte) c;
		}
		// Returns -1 only when no byte at all was read.
		return n == 0 ? -1 : n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n && read() != -1) {
			skipped++;
		}
		return skipped;
	}
}
