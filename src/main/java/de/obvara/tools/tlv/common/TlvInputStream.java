package de.obvara.tools.tlv.common;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link TlvElement}s from a stream, BER encoded (ISO 7816-4) unless a subclass overrides
 * {@link #readIdentifier()}, {@link #readLength()} and {@link #createElement(int, byte[])}.
 */
public class TlvInputStream extends FilterInputStream {

	public TlvInputStream(byte[] bytes, int offset, int length) {
		this(new ByteArrayInputStream(bytes, offset, length));
	}

	public TlvInputStream(InputStream in) {
		super(in);
	}

	/** The element of <code>identifier</code> and <code>value</code>. */
	protected TlvElement createElement(int identifier, byte[] value) {
		return new TlvElement(identifier, value);
	}

	/** The next element, null at the end of the stream. */
	public TlvElement readElement() throws IOException {
		// A negative identifier is the only way a clean end between elements is reported; an end
		// inside an element is an EOFException.
		int identifier = readIdentifier();
		if (identifier < 0) {
			return null;
		}
		int length = readLength();
		byte[] value = new byte[length];
		int pos = 0;
		// read may return fewer bytes than asked, so loop until the value is full. A stream that
		// ends first is an EOFException, never a short value.
		while (pos < length) {
			int n = read(value, pos, length - pos);
			if (n < 0) {
				throw new EOFException("value of tag " + Integer.toHexString(identifier) + " truncated");
			}
			pos += n;
		}
		return createElement(identifier, value);
	}

	/**
	 * The next identifier, -1 at the end of the stream. Padding bytes 0x00 and 0xFF between
	 * elements are skipped.
	 */
	protected int readIdentifier() throws IOException {
		int b = read();
		// Because padding is skipped, a tag byte of 0x00 or 0xFF can never start an element.
		while (b == 0x00 || b == 0xff) {
			b = read();
		}
		if (b < 0) {
			return -1;
		}
		int id = b;
		// Low five bits all set mark a multi-byte tag. Further bytes are appended while their top
		// bit is set, e.g. 9F 02 gives 0x9F02.
		if ((b & 0x1f) == 0x1f) {
			do {
				b = read();
				if (b < 0) {
					throw new EOFException("identifier truncated");
				}
				id = (id << 8) | b;
			} while ((b & 0x80) != 0);
		}
		return id;
	}

	/** The next BER length. */
	protected int readLength() throws IOException {
		int b = read();
		if (b < 0) {
			throw new EOFException("length missing");
		}
		if (b < 0x80) {
			return b;
		}
		int n = b & 0x7f;
		// In long form the low seven bits count the length bytes, allowed from 1 to 4, e.g. 82 01
		// 00 gives 256. 0x80 (indefinite form) is refused.
		if (n == 0 || n > 4) {
			throw new IOException("unsupported length form " + Integer.toHexString(b));
		}
		int length = 0;
		for (int i = 0; i < n; i++) {
			int c = read();
			if (c < 0) {
				throw new EOFException("length truncated");
			}
			length = (length << 8) | c;
		}
		// Four length bytes can set the sign bit, e.g. 84 80 00 00 00, which would be a negative
		// array size.
		if (length < 0) {
			throw new IOException("length too large");
		}
		return length;
	}
}
