package de.obvara.tools.tlv.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A tag-length-value element. Identifier and length are encoded as in BER (ISO 7816-4) unless a
 * subclass overrides {@link #encodeIdentifier(ByteArrayOutputStream)},
 * {@link #encodeLength(ByteArrayOutputStream, int)} and
 * {@link #createInputStream(byte[], int, int)} for its own TLV flavour.
 */
public class TlvElement {

	private final int identifier;

	private final byte[] value;

	private TlvTemplate template;

	public TlvElement(int identifier, byte[] value) {
		this.identifier = identifier;
		// Copied so later changes to the caller's array do not alter the element. Null is stored
		// as an empty value of length 0.
		this.value = value == null ? new byte[0] : value.clone();
	}

	public TlvElement(int identifier, TlvTemplate template) {
		// The value is the template's encoding at construction; later changes to the template do
		// not reach the value.
		this(identifier, template.getEncoded());
		this.template = template;
	}

	/** A stream that reads nested elements of this element's flavour from <code>bytes</code>. */
	protected TlvInputStream createInputStream(byte[] bytes, int offset, int length) {
		return new TlvInputStream(bytes, offset, length);
	}

	/** Writes the identifier bytes (the significant bytes of the identifier, big endian). */
	protected void encodeIdentifier(ByteArrayOutputStream out) {
		int id = identifier;
		int n = 1;
		// Counts the significant bytes, at least 1: 0x7F49 gives 2 bytes, 7F 49, and 0 gives the
		// single byte 00.
		while (n < 4 && (id >>> (8 * n)) != 0) {
			n++;
		}
		for (int i = n - 1; i >= 0; i--) {
			out.write((id >>> (8 * i)) & 0xff);
		}
	}

	/** Writes the BER length: short form below 128, else 0x81..0x84 and the length bytes. */
	protected void encodeLength(ByteArrayOutputStream out, int length) {
		// Short form: 0x7F is written as the single byte 7F.
		if (length < 0x80) {
			out.write(length);
			return;
		}
		int n = 1;
		while (n < 4 && (length >>> (8 * n)) != 0) {
			n++;
		}
		// Long form: the first byte is 0x80 plus the byte count. 200 gives 81 C8; 300 (0x12C)
		// gives 82 01 2C.
		out.write(0x80 | n);
		for (int i = n - 1; i >= 0; i--) {
			out.write((length >>> (8 * i)) & 0xff);
		}
	}

	/** The complete encoding: identifier, length, value. */
	public byte[] getEncoded() {
		// Initial capacity only; the stream grows when the header exceeds 6 bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream(value.length + 6);
		encodeIdentifier(out);
		encodeLength(out, value.length);
		out.write(value, 0, value.length);
		return out.toByteArray();
	}

	/** The tag (all identifier bytes, e.g. 0x7F49). */
	public int getIdentifier() {
		return identifier;
	}

	/** The length of the value. */
	public int getLength() {
		return value.length;
	}

	/**
	 * The value parsed as a sequence of nested elements (for constructed elements); an
	 * unparsable value gives an {@link IllegalStateException}.
	 */
	public TlvTemplate getTemplate() {
		// Parsed on first use and cached. A failed parse is not cached, so the next call parses
		// again.
		if (template == null) {
			try (TlvInputStream in = createInputStream(value, 0, value.length)) {
				template = new TlvTemplate(in);
			} catch (IOException | java.io.UncheckedIOException e) {
				throw new IllegalStateException("value of tag " + Integer.toHexString(identifier)
						+ " is no TLV sequence: " + e.getMessage(), e);
			}
		}
		return template;
	}

	/** The value (a copy). */
	public byte[] getValue() {
		return value.clone();
	}

	/** The value byte at <code>index</code>. */
	public byte getValueAt(int index) {
		// An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
		return value[index];
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(Integer.toHexString(identifier)).append(':');
		for (byte b : value) {
			// Tag 0x5A with value {0x01, 0xAB} gives "5a:01AB"; the tag is lower-case hex, the
			// value upper-case.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
