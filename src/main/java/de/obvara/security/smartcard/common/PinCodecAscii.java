package de.obvara.security.smartcard.common;

import java.util.Arrays;

/**
 * PIN characters as ASCII bytes. With a padding byte the block is filled up to the block size
 * (default: the maximum PIN length); without one the block is as long as the PIN.
 */
public class PinCodecAscii extends CommonPinCodec {

	public PinCodecAscii(int pad, int minCharacters, int maxCharacters) {
		super(pad, minCharacters, maxCharacters);
	}

	@Override
	protected byte[] encodeBlock(char[] pin) {
		// Block size when set, else the maximum PIN length when padding, else the PIN length. Pad
		// 0xFF, max 8, "1234" gives 31 32 33 34 FF FF FF FF.
		int size = getBlockSize() >= 0 ? getBlockSize() : (getPad() >= 0 ? getMaxCharacters() : pin.length);
		// Never shorter than the PIN, so a long PIN is not cut off.
		size = Math.max(size, pin.length);
		byte[] block = new byte[size];
		Arrays.fill(block, (byte) (getPad() >= 0 ? getPad() : 0));
		for (int i = 0; i < pin.length; i++) {
			// The cast keeps the low 8 bits of each char.
			block[i] = (byte) pin[i];
		}
		return block;
	}
}
