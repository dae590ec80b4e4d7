package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;

/**
 * The number of data bytes of a file (ISO 7816-4, tag 80).
 */
public class SizeExcludingStructure {

	public static final int TAG = 0x80;

	private final byte[] value;

	public SizeExcludingStructure(TlvElement element) {
		this.value = element.getValue();
	}

	public int getSize() {
		// Big-endian, e.g. 01 00 gives 256; an empty value gives 0.
		int result = 0;
		for (byte b : value) {
			result = (result << 8) | (b & 0xff);
		}
		return result;
	}
}
