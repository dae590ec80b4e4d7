/*
 * Wraps the raw ATR bytes, copied on the way in and on the way out, and splits them up for
 * display. getHistoricalBytesOffset walks the chain of interface bytes announced by the high
 * nibbles of T0 and of each TD byte. getHistoricalBytes and toStringDetail both build on that
 * offset, and the low nibble of T0 gives the number of historical bytes.
 */
package de.obvara.security.smartcard.card;

import java.util.Arrays;

/**
 * The answer to reset of a card (ISO 7816-3): TS, T0, interface bytes and historical bytes.
 */
public class CardAtr {

	private final byte[] bytes;

	public CardAtr(byte[] bytes) {
		// A null argument becomes an empty ATR, and the array is copied so the caller cannot
		// change it afterwards.
		this.bytes = bytes == null ? new byte[0] : bytes.clone();
	}

	private static String hex(byte[] bytes, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to && i < bytes.length; i++) {
			sb.append(String.format("%02X", bytes[i] & 0xff)); //$NON-NLS-1$
		}
		return sb.toString();
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	/**
	 * The historical bytes, empty when the ATR is too short.
	 */
	public byte[] getHistoricalBytes() {
		int start = getHistoricalBytesOffset();
		if (start < 0) {
			return new byte[0];
		}
		// The historical byte count K is T0's low nibble; the copy stops at the array's end when
		// the ATR is shorter than announced.
		int k = bytes[1] & 0x0F;
		return Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + k));
	}

	private int getHistoricalBytesOffset() {
		if (bytes.length < 2) {
			return -1;
		}
		int index = 1;
		// Example: T0 = 0x9F announces TA1 and TD1, so TD1 is at index 3; TD1 = 0x81 announces
		// only TD2 at index 4; TD2 = 0x01 announces nothing more. index ends at 4, so the
		// historical bytes start at 5.
		int y = (bytes[1] & 0xF0) >> 4;
		while (true) {
			int count = Integer.bitCount(y);
			int td = (y & 0x08) != 0 ? index + count : -1;
			index += count;
			// A TD position past the end stops the walk, so a truncated ATR yields an offset
			// instead of an exception.
			if (td < 0 || td >= bytes.length) {
				break;
			}
			y = (bytes[td] & 0xF0) >> 4;
		}
		// Returns -1 when the historical bytes would start beyond the array; an offset equal to
		// the length means none remain.
		return index + 1 <= bytes.length ? index + 1 : -1;
	}

	@Override
	public String toString() {
		return hex(bytes, 0, bytes.length);
	}

	/**
	 * The ATR and its parts as HTML.
	 */
	public String toStringDetail() {
		StringBuilder sb = new StringBuilder("<html><body><table>"); //$NON-NLS-1$
		sb.append("<tr><td>ATR</td><td>").append(toString()).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
		if (bytes.length >= 2) {
			sb.append("<tr><td>TS</td><td>").append(hex(bytes, 0, 1)).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("<tr><td>T0</td><td>").append(hex(bytes, 1, 2)).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
			int offset = getHistoricalBytesOffset();
			if (offset > 2) {
				sb.append("<tr><td>interface bytes</td><td>").append(hex(bytes, 2, offset)).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			byte[] historical = getHistoricalBytes();
			sb.append("<tr><td>historical bytes</td><td>").append(hex(historical, 0, historical.length)) //$NON-NLS-1$
					.append("</td></tr>"); //$NON-NLS-1$
			// Any bytes left after the historical bytes are shown as TCK.
			int end = Math.max(offset, 0) + historical.length;
			if (end < bytes.length) {
				sb.append("<tr><td>TCK</td><td>").append(hex(bytes, end, bytes.length)).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return sb.append("</table></body></html>").toString(); //$NON-NLS-1$
	}
}
