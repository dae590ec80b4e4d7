/*
 * Makes the generic TLV reader produce Iso7816BerElement objects: the superclass parses the bytes
 * or stream and calls createElement for each tag and value it reads.
 */
package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;

import java.io.InputStream;

/**
 * Reads ISO 7816-4 BER-TLV data objects ({@link Iso7816BerElement}).
 */
public class Iso7816BerInputStream extends TlvInputStream {

	public Iso7816BerInputStream(byte[] bytes, int offset, int length) {
		super(bytes, offset, length);
	}

	public Iso7816BerInputStream(InputStream in) {
		super(in);
	}

	@Override
	protected TlvElement createElement(int identifier, byte[] value) {
		return new Iso7816BerElement(identifier, value);
	}
}
