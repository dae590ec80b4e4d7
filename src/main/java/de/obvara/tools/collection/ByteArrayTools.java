package de.obvara.tools.collection;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Static helpers for byte arrays: copying, searching, number encodings.
 */
public class ByteArrayTools {

	private static final SecureRandom RANDOM = new SecureRandom();

	private ByteArrayTools() {
	}

	/** The arrays one after the other in one new array. */
	public static byte[] concat(byte[]... arrays) {
		int length = 0;
		for (byte[] a : arrays) {
			// Null arrays count as empty.
			length += a == null ? 0 : a.length;
		}
		byte[] result = new byte[length];
		int pos = 0;
		for (byte[] a : arrays) {
			if (a != null) {
				System.arraycopy(a, 0, result, pos, a.length);
				pos += a.length;
			}
		}
		return result;
	}

	/** A copy of <code>length</code> bytes from <code>offset</code>. */
	public static byte[] copy(byte[] bytes, int offset, int length) {
		// A range past the end is padded with zero bytes, e.g. 4 bytes from offset 2 of a 3-byte
		// array give one byte, then three zeros.
		return Arrays.copyOfRange(bytes, offset, offset + length);
	}

	/**
	 * The bytes a value stands for: a byte array as is, a string as hex if it is hex, else its
	 * UTF-8 bytes; null gives null.
	 */
	public static byte[] createBytes(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		String s = value.toString();
		// Only a non-empty, even-length run of hex digits counts as hex, e.g. "0aFF" gives {0x0a,
		// 0xff}. Text such as "beef" is read as hex too, while "abc" falls to UTF-8.
		if (s.matches("([0-9a-fA-F]{2})+")) {
			byte[] result = new byte[s.length() / 2];
			for (int i = 0; i < result.length; i++) {
				// parseInt gives 0..255 and the cast keeps the low 8 bits, e.g. "ff" becomes -1.
				result[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
			}
			return result;
		}
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/** <code>length</code> bytes from a strong random source. */
	public static byte[] createRandomBytes(int length) {
		byte[] result = new byte[length];
		// Length 0 gives an empty array. A negative length throws NegativeArraySizeException.
		RANDOM.nextBytes(result);
		return result;
	}

	/**
	 * The first index at or after <code>from</code> where <code>pattern[pOffset..pOffset+pLength)</code>
	 * occurs within <code>bytes[offset..offset+length)</code>, -1 if none.
	 */
	public static int indexOf(byte[] bytes, int offset, int length, byte[] pattern, int pOffset, int pLength,
			int from) {
		// The last start that still leaves room for the pattern. With pLength 0, the first index
		// at or after max(offset, from) matches.
		int end = offset + length - pLength;
		for (int i = Math.max(offset, from); i <= end; i++) {
			boolean match = true;
			for (int j = 0; j < pLength; j++) {
				if (bytes[i + j] != pattern[pOffset + j]) {
					match = false;
					break;
				}
			}
			if (match) {
				return i;
			}
		}
		return -1;
	}

	/** The unsigned big endian bytes of <code>value</code> without a sign byte. */
	public static byte[] toBytes(BigInteger value) {
		byte[] bytes = value.toByteArray();
		// BigInteger adds a leading zero byte when the top bit is set, e.g. 255 gives {0x00,
		// 0xff}, which is cut to {0xff}. Zero stays {0x00}.
		if (bytes.length > 1 && bytes[0] == 0) {
			return Arrays.copyOfRange(bytes, 1, bytes.length);
		}
		return bytes;
	}

	/** The unsigned big endian bytes of <code>value</code> left padded to <code>size</code>. */
	public static byte[] toBytes(BigInteger value, int size) {
		byte[] bytes = toBytes(value);
		if (bytes.length == size) {
			return bytes;
		}
		if (bytes.length > size) {
			throw new IllegalArgumentException("value does not fit into " + size + " bytes");
		}
		byte[] result = new byte[size];
		// Right aligned, e.g. 0x0102 in size 4 gives 00 00 01 02.
		System.arraycopy(bytes, 0, result, size - bytes.length, bytes.length);
		return result;
	}

	/** The lowest <code>size</code> bytes of <code>value</code>, most significant first. */
	public static byte[] toBytesBigEndian(long value, int size) {
		byte[] result = new byte[size];
		for (int i = size - 1; i >= 0; i--) {
			// The cast keeps the low 8 bits, e.g. 0x0102 in size 3 gives 00 01 02. For negative
			// values the arithmetic shift fills the extra bytes with 0xff.
			result[i] = (byte) value;
			value >>= 8;
		}
		return result;
	}

	/** The lowest <code>size</code> bytes of <code>value</code>, least significant first. */
	public static byte[] toBytesLittleEndian(long value, int size) {
		byte[] result = new byte[size];
		for (int i = 0; i < size; i++) {
			// The same bytes in reverse order, e.g. 0x0102 in size 3 gives 02 01 00.
			result[i] = (byte) value;
			value >>= 8;
		}
		return result;
	}

	/** The unsigned little endian number in <code>length</code> bytes from <code>offset</code>. */
	public static int toLittleEndianIntUnsigned(byte[] bytes, int offset, int length) {
		int result = 0;
		for (int i = length - 1; i >= 0; i--) {
			// Reads from the last byte down, e.g. {0x02, 0x01} gives 0x0102 = 258. Four bytes with
			// the top bit set give a negative int, and beyond four bytes only the lowest four are
			// kept.
			result = (result << 8) | (bytes[offset + i] & 0xff);
		}
		return result;
	}

	/** Writes the lowest <code>size</code> bytes of <code>value</code> least significant first. */
	public static void writeLittleEndian(ByteArrayOutputStream out, long value, int size) {
		for (int i = 0; i < size; i++) {
			// The same byte order as toBytesLittleEndian, written straight to the stream.
			out.write((int) (value & 0xff));
			value >>= 8;
		}
	}
}
