package de.obvara.tools.hex;

import java.nio.charset.StandardCharsets;

/**
 * Static helpers for hexadecimal notation of bytes.
 */
public class HexTools {

	private static final char[] DIGITS_UPPER = "0123456789ABCDEF".toCharArray();

	private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();

	/** For each byte value the URL escape "%xx" in lower case hex. */
	public static final char[][] byteToHexLower = new char[256][];

	static {
		for (int i = 0; i < 256; i++) {
			// Each entry is three characters; byte 0x2F, for example, gives '%', '2', 'f'. i >> 4
			// picks the high nibble and i & 0xf the low one.
			byteToHexLower[i] = new char[] { '%', DIGITS_LOWER[i >> 4], DIGITS_LOWER[i & 0xf] };
		}
	}

	private HexTools() {
	}

	/**
	 * A dump of <code>length</code> bytes from <code>offset</code>: lines of
	 * <code>groupsPerLine</code> groups of <code>bytesPerGroup</code> bytes, optionally with the
	 * offset in front and the printable characters behind.
	 */
	public static String bytesToHexDump(byte[] bytes, int offset, int length, int bytesPerGroup,
			int groupsPerLine, boolean showOffset, boolean showAscii) {
		if (bytes == null) {
			return "";
		}
		// Values below 1 count as 1, so a zero or negative setting still moves the loop forward.
		// For example, 4 bytes per group and 4 groups give 16 bytes per line.
		int perLine = Math.max(1, bytesPerGroup) * Math.max(1, groupsPerLine);
		StringBuilder sb = new StringBuilder();
		// The range is clipped to the array, so a length past the end dumps only the bytes that
		// exist.
		int end = Math.min(bytes.length, offset + length);
		for (int line = offset; line < end; line += perLine) {
			if (showOffset) {
				// The offset shown is relative to offset, so the first line always shows 00000000.
				sb.append(String.format("%08X  ", line - offset));
			}
			StringBuilder ascii = new StringBuilder();
			for (int i = 0; i < perLine; i++) {
				int pos = line + i;
				// This puts a blank between groups. With 4 bytes per group it comes before bytes
				// 4, 8 and 12 of the line.
				if (i > 0 && i % Math.max(1, bytesPerGroup) == 0) {
					sb.append(' ');
				}
				if (pos < end) {
					// & 0xff turns the signed byte into 0..255, so the nibbles can index the digit
					// table.
					int b = bytes[pos] & 0xff;
					sb.append(DIGITS_UPPER[b >> 4]).append(DIGITS_UPPER[b & 0xf]).append(' ');
					// Only printable ASCII 0x20..0x7E is shown; every other byte becomes a dot.
					ascii.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
				} else {
					// Missing bytes on the last line are padded so the ASCII column stays aligned.
					sb.append("   ");
				}
			}
			if (showAscii) {
				sb.append(' ').append(ascii);
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/** Upper case hex, two characters per byte ("12AB"); null gives null. */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return bytesToHexString(bytes, 0, bytes.length, false);
	}

	/** Upper case hex of a range, the bytes separated by a blank if <code>spaced</code>. */
	public static String bytesToHexString(byte[] bytes, int offset, int length, boolean spaced) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(length * 3);
		for (int i = offset; i < offset + length && i < bytes.length; i++) {
			if (spaced && i > offset) {
				sb.append(' ');
			}
			int b = bytes[i] & 0xff;
			sb.append(DIGITS_UPPER[b >> 4]).append(DIGITS_UPPER[b & 0xf]);
		}
		return sb.toString();
	}

	/** The value of a hex digit, -1 if <code>c</code> is none. */
	public static int hexDigitToInt(char c) {
		return Character.digit(c, 16);
	}

	/**
	 * The bytes of a hex string; blanks, colons and a leading "0x" are ignored, an odd count gets a
	 * leading zero. Null gives null.
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		String s = hex.trim();
		// The prefix is stripped only at the start; an "x" anywhere else is rejected as a non-hex
		// digit.
		if (s.startsWith("0x") || s.startsWith("0X")) {
			s = s.substring(2);
		}
		StringBuilder digits = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c) || c == ':') {
				continue;
			}
			// Any character other than a digit, whitespace or ':' rejects the whole string.
			if (!isHexDigit(c)) {
				throw new IllegalArgumentException("not a hex digit: '" + c + "' in " + hex);
			}
			digits.append(c);
		}
		// An odd digit count gets a leading zero, so "abc" becomes 0x0A 0xBC.
		if (digits.length() % 2 != 0) {
			digits.insert(0, '0');
		}
		byte[] result = new byte[digits.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) ((hexDigitToInt(digits.charAt(2 * i)) << 4) | hexDigitToInt(digits.charAt(2 * i + 1)));
		}
		return result;
	}

	/** The ISO-8859-1 string of the bytes given in hex; null gives null. */
	public static String hexStringToString(String hex) {
		byte[] bytes = hexStringToBytes(hex);
		return bytes == null ? null : new String(bytes, StandardCharsets.ISO_8859_1);
	}

	/** <code>true</code> for 0-9, a-f and A-F. */
	public static boolean isHexDigit(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
