/*
 * Wraps the value of a file identifier data object. It gives the raw bytes as a CardFileId or as a
 * big-endian integer.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.tools.tlv.common.TlvElement;

/**
 * The file identifier (ISO 7816-4, tag 83).
 */
public class FileID {

	public static final int TAG = 0x83;

	private final byte[] value;

	public FileID(TlvElement element) {
		this.value = element.getValue();
	}

	public CardFileId asCardFile() {
		return new CardFileId(value);
	}

	/**
	 * Reads the bytes as a big-endian number; for example, 3F 00 gives 0x3F00. With more than four
	 * bytes, the earliest bytes are shifted out of the int.
	 */
	public int asInt() {
		int result = 0;
		for (byte b : value) {
			result = (result << 8) | (b & 0xff);
		}
		return result;
	}
}
