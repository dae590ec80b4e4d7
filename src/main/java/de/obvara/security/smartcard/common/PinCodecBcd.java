package de.obvara.security.smartcard.common;

import java.util.Arrays;

/**
 * PIN digits packed two per byte (BCD), the last byte filled with the padding nibble (default
 * 0xF) and the block filled up to the block size with padding bytes.
 */
public class PinCodecBcd extends CommonPinCodec {

	public PinCodecBcd(int pad, int minCharacters, int maxCharacters) {
		super(pad, minCharacters, maxCharacters);
	}

	@Override
	protected byte[] encodeBlock(char[] pin) {
		int padByte = getPad() >= 0 ? getPad() : 0xFF;
		int nibble = padByte & 0x0F;
		// Bytes for the digits, two a byte: 5 digits need 3.
		int digits = (pin.length + 1) / 2;
		// Pad -1, max 8, "12345" gives 12 34 5F FF: the digits, then padding bytes up to (8+1)/2 =
		// 4.
		int size = getBlockSize() >= 0 ? getBlockSize() : (getMaxCharacters() > 0 ? (getMaxCharacters() + 1) / 2 : digits);
		byte[] block = new byte[Math.max(size, digits)];
		Arrays.fill(block, (byte) padByte);
		for (int i = 0; i < pin.length; i += 2) {
			int high = digit(pin[i]);
			// An odd last digit is followed by the low nibble of the padding byte.
			int low = i + 1 < pin.length ? digit(pin[i + 1]) : nibble;
			block[i / 2] = (byte) ((high << 4) | low);
		}
		return block;
	}
}
