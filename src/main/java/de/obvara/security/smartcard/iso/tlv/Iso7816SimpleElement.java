package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A SIMPLE-TLV data object of ISO 7816-4: a one byte tag (01 to FE) and a length of one byte,
 * or FF and two bytes.
 */
public class Iso7816SimpleElement extends TlvElement {

	/**
	 * The first element in <code>bytes</code>, or <code>null</code> when there is none.
	 */
	public static TlvElement parseElement(byte[] bytes, int offset, int length) throws IOException {
		try (Iso7816SimpleInputStream in = new Iso7816SimpleInputStream(bytes, offset, length)) {
			return in.readElement();
		}
	}

	/**
	 * Only the low tag byte is kept, e.g. 186 becomes 86.
	 */
	public Iso7816SimpleElement(int identifier, byte[] value) {
		super(identifier & 0xff, value);
	}

	/**
	 * An element with a one byte value.
	 */
	public Iso7816SimpleElement(int identifier, byte value) {
		super(identifier & 0xff, new byte[] { value });
	}

	public Iso7816SimpleElement(int identifier, TlvTemplate template) {
		super(identifier & 0xff, template);
	}

	@Override
	protected TlvInputStream createInputStream(byte[] bytes, int offset, int length) {
		return new Iso7816SimpleInputStream(bytes, offset, length);
	}

	@Override
	protected void encodeIdentifier(ByteArrayOutputStream out) {
		out.write(getIdentifier() & 0xff);
	}

	@Override
	protected void encodeLength(ByteArrayOutputStream out, int length) {
		// Lengths up to FE take one byte. FF itself and above take FF plus two bytes, e.g. 300
		// gives FF 01 2C.
		if (length < 0xff) {
			out.write(length);
		} else {
			out.write(0xff);
			out.write((length >> 8) & 0xff);
			out.write(length & 0xff);
		}
	}
}
