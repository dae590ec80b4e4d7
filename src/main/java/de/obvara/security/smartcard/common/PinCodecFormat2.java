package de.obvara.security.smartcard.common;

/**
 * ISO 9564 format 2 PIN block: 0x2 and the PIN length in the first byte, then the BCD digits
 * filled with 0xF up to 8 bytes.
 */
public class PinCodecFormat2 extends CommonPinCodec {

	public PinCodecFormat2(int pad, int minCharacters, int maxCharacters) {
		super(pad, minCharacters, maxCharacters);
	}

	@Override
	protected byte[] encodeBlock(char[] pin) {
		// Without a block size the block is 8 bytes: "1234" gives 24 12 34 FF FF FF FF FF.
		int size = getBlockSize() >= 0 ? getBlockSize() : 8;
		byte[] block = new byte[size];
		java.util.Arrays.fill(block, (byte) 0xFF);
		// Control nibble 2 in the high half, PIN length in the low half.
		block[0] = (byte) (0x20 | (pin.length & 0x0F));
		for (int i = 0; i < pin.length; i++) {
			int index = 1 + i / 2;
			int d = digit(pin[i]);
			if (i % 2 == 0) {
				// An even index sets the high nibble and leaves F below; the next digit replaces
				// that F.
				block[index] = (byte) ((d << 4) | 0x0F);
			} else {
				block[index] = (byte) ((block[index] & 0xF0) | d);
			}
		}
		return block;
	}
}
