package de.obvara.tools.tlv.common;

/**
 * Reads numbers from TLV values (big endian).
 */
public class TlvTools {

	private TlvTools() {
	}

	/** The value as signed big endian number (two's complement over its bytes). */
	public static int asInt(TlvElement element) {
		byte[] value = element.getValue();
		if (value.length == 0) {
			return 0;
		}
		// The first byte is sign-extended, the rest unsigned: FF FE gives -2. Beyond four bytes
		// only the last four count.
		int result = value[0];
		for (int i = 1; i < value.length; i++) {
			result = (result << 8) | (value[i] & 0xff);
		}
		return result;
	}

	/** The value as unsigned big endian number. */
	public static int asUnsignedInt(TlvElement element) {
		byte[] value = element.getValue();
		// An empty value gives 0. FF FE gives 65534, but four bytes with the top bit set still
		// come out negative.
		int result = 0;
		for (byte b : value) {
			result = (result << 8) | (b & 0xff);
		}
		return result;
	}
}
