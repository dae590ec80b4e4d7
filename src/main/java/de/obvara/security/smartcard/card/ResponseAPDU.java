package de.obvara.security.smartcard.card;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A response APDU: response data and the status word SW1 SW2.
 */
public class ResponseAPDU {

	private final byte[] data;

	private final int sw1;

	private final int sw2;

	/**
	 * A response from its encoding (data followed by SW1 SW2).
	 */
	public ResponseAPDU(byte[] bytes) {
		// The status word is required; exactly 2 bytes give empty data.
		if (bytes == null || bytes.length < 2) {
			throw new IllegalArgumentException("response needs at least 2 bytes"); //$NON-NLS-1$
		}
		data = new byte[bytes.length - 2];
		System.arraycopy(bytes, 0, data, 0, data.length);
		sw1 = bytes[bytes.length - 2] & 0xff;
		sw2 = bytes[bytes.length - 1] & 0xff;
	}

	public ResponseAPDU(byte[] data, int sw1, int sw2) {
		this.data = data == null ? new byte[0] : data.clone();
		// Masked to 0..255 so getSw composes a 16-bit value.
		this.sw1 = sw1 & 0xff;
		this.sw2 = sw2 & 0xff;
	}

	/**
	 * The encoding: data, SW1, SW2.
	 */
	public byte[] getBytes() {
		byte[] result = new byte[data.length + 2];
		System.arraycopy(data, 0, result, 0, data.length);
		result[data.length] = (byte) sw1;
		result[data.length + 1] = (byte) sw2;
		return result;
	}

	public byte[] getData() {
		return data.clone();
	}

	/**
	 * Copies at most <code>length</code> data bytes into <code>buffer</code> at
	 * <code>start</code> and answers how many were copied.
	 */
	public int getData(byte[] buffer, int start, int length) {
		// Always copies from the start of the data; the buffer needs room for count bytes after
		// start.
		int count = Math.min(length, data.length);
		System.arraycopy(data, 0, buffer, start, count);
		return count;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	/**
	 * The status word SW1 SW2 as one number.
	 */
	public int getSw() {
		// SW1 6A and SW2 82 give 0x6A82.
		return (sw1 << 8) | sw2;
	}

	public int getSw1() {
		return sw1;
	}

	public int getSw2() {
		return sw2;
	}

	/**
	 * The status word in hex, e.g. "9000".
	 */
	public String getSwString() {
		return String.format("%02X%02X", sw1, sw2); //$NON-NLS-1$
	}

	public boolean hasData() {
		return data.length > 0;
	}

	/**
	 * <code>true</code> for the status 9000.
	 */
	public boolean isOk() {
		// Only 9000 counts; warnings such as 61xx or 63xx do not.
		return getSw() == 0x9000;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xff)); //$NON-NLS-1$
		}
		return sb.append(" ").append(getSwString()).toString(); //$NON-NLS-1$
	}
}
