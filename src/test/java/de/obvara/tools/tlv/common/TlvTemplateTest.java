/*
 * Parses a BER TLV response and finds nested elements by tag, returning null for an absent tag,
 * then re-encodes the outer element to the original bytes. A second test round-trips a two-byte
 * tag whose value needs a long-form length, and reads two value bytes as an unsigned int.
 */
package de.obvara.tools.tlv.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Card responses are BER TLV: a constructed 0x7C element whose value holds 0x81 and 0x82.
 */
class TlvTemplateTest {

	@Test
	void nestedElementsAreFoundByTag() throws Exception {
		byte[] response = { 0x7C, 0x08, (byte) 0x81, 0x02, 0x11, 0x22, (byte) 0x82, 0x02, 0x33, 0x44 };
		TlvTemplate outer = new TlvTemplate(new TlvInputStream(response, 0, response.length));
		TlvElement auth = outer.getElementTagged(0x7C);
		TlvTemplate inner = auth.getTemplate();
		assertArrayEquals(new byte[] { 0x11, 0x22 }, inner.getElementTagged(0x81).getValue());
		assertArrayEquals(new byte[] { 0x33, 0x44 }, inner.getElementTagged(0x82).getValue());
		assertNull(inner.getElementTagged(0x83));
		assertArrayEquals(response, auth.getEncoded());
	}

	@Test
	void multiByteTagAndLongLengthRoundTrip() throws Exception {
		byte[] value = new byte[200];
		TlvElement element = new TlvElement(0x7F49, value);
		byte[] encoded = element.getEncoded();
		assertEquals(0x7F, encoded[0] & 0xff);
		// 200 is above 127, so after the two tag bytes the length takes the 0x81 prefix plus one
		// length byte.
		assertEquals(0x81, encoded[2] & 0xff);
		TlvElement read = new TlvInputStream(encoded, 0, encoded.length).readElement();
		assertEquals(0x7F49, read.getIdentifier());
		assertEquals(200, read.getLength());
		// Bytes 01 02 read big-endian give 0x0102.
		assertEquals(0x0102, TlvTools.asUnsignedInt(new TlvElement(0x80, new byte[] { 1, 2 })));
	}
}
