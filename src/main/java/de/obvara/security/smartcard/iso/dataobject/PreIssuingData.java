package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;

import java.util.Arrays;

/**
 * Pre-issuing data (ISO 7816-4, tag 46). Here read as the chip manufacturer (first byte)
 * followed by the card manufacturer (next five bytes, e.g. "DEG+D").
 */
public class PreIssuingData {

	public static final int TAG = 0x46;

	private final byte[] value;

	public PreIssuingData(TlvElement element) {
		this.value = element.getValue();
	}

	public byte[] getCardManufacturer() {
		return value.length < 6 ? new byte[0] : Arrays.copyOfRange(value, 1, 6);
	}

	public byte[] getChipManufacturer() {
		return value.length < 1 ? new byte[0] : Arrays.copyOfRange(value, 0, 1);
	}
}
