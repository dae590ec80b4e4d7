package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;

/**
 * The number of bytes of a file including structural information (ISO 7816-4, tag 81).
 */
public class SizeIncludingStructure {

	public static final int TAG = 0x81;

	private final byte[] value;

	public SizeIncludingStructure(TlvElement element) {
		this.value = element.getValue();
	}

	public int getSize() {
		// Big-endian, e.g. 02 00 gives 512; an empty value gives 0.
		int result = 0;
		for (byte b : value) {
			result = (result << 8) | (b & 0xff);
		}
		return result;
	}
}
