package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;

/**
 * The file descriptor (ISO 7816-4, tag 82): descriptor byte, data coding byte, maximum record
 * size (1 or 2 bytes) and number of records (1 or 2 bytes).
 */
public class FileDescriptor {

	public static final int TAG = 0x82;

	private final byte[] value;

	public FileDescriptor(TlvElement element) {
		this.value = element.getValue();
	}

	private int descriptor() {
		return value.length > 0 ? value[0] & 0xff : 0;
	}

	public int getMaximumRecordSize() {
		// With three bytes the record size is one byte. From four bytes on it is the two bytes at
		// index 2 and 3, e.g. 00 80 gives 128.
		if (value.length == 3) {
			return value[2] & 0xff;
		}
		if (value.length >= 4) {
			return ((value[2] & 0xff) << 8) | (value[3] & 0xff);
		}
		return 0;
	}

	public int getNumberOfRecords() {
		// With five bytes the count is one byte, and from six bytes on it is two bytes; shorter
		// values give 0.
		if (value.length == 5) {
			return value[4] & 0xff;
		}
		if (value.length >= 6) {
			return ((value[4] & 0xff) << 8) | (value[5] & 0xff);
		}
		return 0;
	}

	private int structure() {
		// The low three bits give the structure. An empty value gives descriptor 0, so every check
		// is false.
		return descriptor() & 0x07;
	}

	public boolean isCyclicFixed() {
		return !isDirectory() && (structure() == 6 || structure() == 7);
	}

	/**
	 * A DF (descriptor byte x0111000).
	 */
	public boolean isDirectory() {
		// Mask BF ignores bit 40, so both 38 and 78 count as a DF.
		return (descriptor() & 0xBF) == 0x38;
	}

	public boolean isLinearVariable() {
		return !isDirectory() && (structure() == 4 || structure() == 5);
	}

	/**
	 * Records with TLV structure (structures 3, 5 and 7).
	 */
	public boolean isTlv() {
		return !isDirectory() && (structure() == 3 || structure() == 5 || structure() == 7);
	}

	public boolean isTransparent() {
		return !isDirectory() && structure() == 1;
	}
}
