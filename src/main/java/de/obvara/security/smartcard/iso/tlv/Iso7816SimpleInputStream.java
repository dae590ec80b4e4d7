package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads ISO 7816-4 SIMPLE-TLV data objects ({@link Iso7816SimpleElement}).
 */
public class Iso7816SimpleInputStream extends TlvInputStream {

	public Iso7816SimpleInputStream(byte[] bytes, int offset, int length) {
		super(bytes, offset, length);
	}

	public Iso7816SimpleInputStream(InputStream in) {
		super(in);
	}

	@Override
	protected TlvElement createElement(int identifier, byte[] value) {
		return new Iso7816SimpleElement(identifier, value);
	}

	/**
	 * One tag byte; 00 and FF (no valid tags) are skipped as padding.
	 */
	@Override
	protected int readIdentifier() throws IOException {
		// End of stream (-1) leaves the loop and is returned unchanged.
		int b = read();
		while (b == 0x00 || b == 0xff) {
			b = read();
		}
		return b;
	}

	@Override
	protected int readLength() throws IOException {
		int b = read();
		if (b < 0) {
			throw new EOFException("length missing"); //$NON-NLS-1$
		}
		// FF announces a two-byte length; any smaller byte is the length itself.
		if (b < 0xff) {
			return b;
		}
		int hi = read();
		int lo = read();
		if (lo < 0) {
			throw new EOFException("length truncated"); //$NON-NLS-1$
		}
		// E.g. FF 01 2C gives 300.
		return (hi << 8) | lo;
	}
}
