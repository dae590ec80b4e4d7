/*
 * Checks byte-level encodings against fixed hex values. It covers short and extended command APDUs
 * and their parsing, a format-2 PIN block inside a VERIFY command, an ASCII PIN padded to its
 * block, and splitting a response into data and status word.
 */
package de.obvara.security.smartcard.card;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.common.PinCodecFormat2;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;

import java.security.GeneralSecurityException;

import org.junit.jupiter.api.Test;

/**
 * Command encoding and PIN blocks as the card expects them (smartcard signing, PIN handling).
 */
class ApduAndPinBlockTest {

	/**
	 * Removes the spaces and parses each pair of hex digits as one byte, so "00 A4" gives {0x00,
	 * 0xA4}. With an odd digit count the last digit is dropped.
	 */
	private static byte[] hex(String s) {
		s = s.replace(" ", "");
		byte[] result = new byte[s.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	@Test
	void shortAndExtendedCommandsEncodeAndParse() {
		// Short form: the 4 header bytes, then Lc 06, then the six data bytes. With the flag
		// false, no Le byte follows.
		RequestAPDU select = new RequestAPDU(0x00, 0xA4, 0x04, 0x0C, hex("D27600006601"), false);
		assertArrayEquals(hex("00 A4 04 0C 06 D27600006601"), select.getBytes());
		// With no data, Le 0 is written as a single 00 byte after the header.
		RequestAPDU read = new RequestAPDU(0x00, 0xB0, 0x00, 0x00, 0, false);
		assertArrayEquals(hex("00 B0 00 00 00"), read.getBytes());
		// 300 data bytes do not fit in one Lc byte, so the extended form is used. Lc becomes 00 01
		// 2C and Le 0 becomes two bytes, giving 4 + 3 + 300 + 2 = 309 bytes.
		RequestAPDU extended = new RequestAPDU(0x00, 0x2A, 0x9E, 0x9A, new byte[300], 0, false);
		byte[] bytes = extended.getBytes();
		assertEquals(4 + 3 + 300 + 2, bytes.length);
		// Parsing the extended bytes must recover the data length, P1 and Le.
		RequestAPDU parsed = new RequestAPDU(bytes);
		assertEquals(300, parsed.getData().length);
		assertEquals(0x9E, parsed.getP1());
		assertEquals(0, parsed.getLe());
	}

	@Test
	void verifyCarriesFormat2PinBlock() throws GeneralSecurityException {
		PinCodecFormat2 codec = new PinCodecFormat2(-1, 4, 12);
		// "1234" gives a first byte of 0x2 then length 4, the digits packed two to a byte, and F
		// fill up to 8 bytes. For "12345" the last digit shares a byte with F, giving 5F.
		assertArrayEquals(hex("24 12 34 FF FF FF FF FF"), codec.encode("1234".toCharArray()));
		assertArrayEquals(hex("25 12 34 5F FF FF FF FF"), codec.encode("12345".toCharArray()));
		ICmdVerify verify = new ISOCommandSet().getCommand(ICmdVerify.class);
		// VERIFY with P2 0x81 and Lc 08, followed by the 8-byte PIN block unchanged.
		assertArrayEquals(hex("00 20 00 81 08 24 12 34 FF FF FF FF FF"),
				verify.create(0x81, codec.encode("1234".toCharArray())).getBytes());
		// A three-digit PIN and a non-digit character are both refused with
		// GeneralSecurityException rather than encoded.
		assertThrows(GeneralSecurityException.class, () -> codec.encode("123".toCharArray()));
		assertThrows(GeneralSecurityException.class, () -> codec.encode("12a4".toCharArray()));
	}

	@Test
	void asciiPinIsPaddedToItsBlock() throws GeneralSecurityException {
		PinCodecAscii codec = new PinCodecAscii(0xFF, 6, 8);
		// Each digit becomes its ASCII code, 0x31 to 0x36, and the block is filled with 0xFF up to
		// 8 bytes.
		assertArrayEquals(hex("31 32 33 34 35 36 FF FF"), codec.encode("123456".toCharArray()));
	}

	@Test
	void responseStatusWord() {
		// The last two bytes become the status word, 63 C2 giving 0x63C2, and the bytes before
		// them are the data.
		ResponseAPDU response = new ResponseAPDU(hex("01 02 63 C2"));
		assertEquals(0x63C2, response.getSw());
		assertEquals("63C2", response.getSwString());
		assertArrayEquals(hex("01 02"), response.getData());
	}
}
