package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A BER-TLV data object of ISO 7816-4 (tags of one or more bytes, BER lengths).
 */
public class Iso7816BerElement extends TlvElement {

	/**
	 * The first element in <code>bytes</code>, or <code>null</code> when there is none.
	 */
	public static TlvElement parseElement(byte[] bytes, int offset, int length) throws IOException {
		try (Iso7816BerInputStream in = new Iso7816BerInputStream(bytes, offset, length)) {
			return in.readElement();
		}
	}

	/**
	 * All elements in <code>bytes</code>.
	 */
	public static TlvTemplate parseTemplate(byte[] bytes, int offset, int length) throws IOException {
		// Read errors surfacing as UncheckedIOException are rethrown as their IOException cause.
		try (Iso7816BerInputStream in = new Iso7816BerInputStream(bytes, offset, length)) {
			return new TlvTemplate(in);
		} catch (UncheckedIOException e) {
			throw e.getCause();
		}
	}

	public Iso7816BerElement(int identifier, byte[] value) {
		super(identifier, value);
	}

	public Iso7816BerElement(int identifier, TlvTemplate template) {
		super(identifier, template);
	}

	@Override
	protected TlvInputStream createInputStream(byte[] bytes, int offset, int length) {
		return new Iso7816BerInputStream(bytes, offset, length);
	}
}
