package de.obvara.security.smartcard.common;

import java.security.GeneralSecurityException;

/**
 * Common base of the PIN codecs: padding byte, PIN length limits and block size. A value of -1
 * leaves a setting at the codec's default.
 */
public abstract class CommonPinCodec implements IPinCodec {

	private int pad;

	private int minCharacters;

	private int maxCharacters;

	/**
	 * -1 until set: each codec then works out the size from the pad, the PIN length limits or the
	 * PIN.
	 */
	private int blockSize = -1;

	private int insertionOffsetOld;

	private int insertionOffsetNew;

	protected CommonPinCodec(int pad, int minCharacters, int maxCharacters) {
		this.pad = pad;
		this.minCharacters = minCharacters;
		this.maxCharacters = maxCharacters;
	}

	@Override
	public Object clone() {
		try {
			// Every field is an int, so the shallow copy is independent and a clone's setters
			// leave the original alone.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Checks the PIN length against the limits.
	 */
	protected void checkLength(char[] pin) throws GeneralSecurityException {
		// A null PIN counts as length 0, so it only passes when no minimum applies.
		int length = pin == null ? 0 : pin.length;
		// A negative limit turns off that side of the check, e.g. -1..8 accepts any PIN of at most
		// 8 characters.
		if ((minCharacters >= 0 && length < minCharacters) || (maxCharacters >= 0 && length > maxCharacters)) {
			throw new GeneralSecurityException("PIN length " + length + " not in " + minCharacters //$NON-NLS-1$ //$NON-NLS-2$
					+ ".." + maxCharacters); //$NON-NLS-1$
		}
	}

	/**
	 * The digit value of <code>c</code>; a non-digit is rejected.
	 */
	protected int digit(char c) {
		if (c < '0' || c > '9') {
			throw new IllegalArgumentException("PIN holds a non-digit character"); //$NON-NLS-1$
		}
		return c - '0';
	}

	@Override
	public int getBlockSize() {
		return blockSize;
	}

	/**
	 * The padding byte, -1 for the codec's default.
	 */
	public int getPad() {
		return pad;
	}

	@Override
	public int getInsertionOffsetNew() {
		return insertionOffsetNew;
	}

	@Override
	public int getInsertionOffsetOld() {
		return insertionOffsetOld;
	}

	@Override
	public int getMaxCharacters() {
		return maxCharacters;
	}

	@Override
	public int getMinCharacters() {
		return minCharacters;
	}

	@Override
	public byte[] getTemplate() {
		// Goes straight to encodeBlock, so the minimum length does not apply to the empty
		// template.
		return encodeBlock(new char[0]);
	}

	@Override
	public byte[] encode(char[] pin) throws GeneralSecurityException {
		// The length is checked before encoding, so a PIN of the wrong length fails before digit()
		// looks at its characters.
		checkLength(pin);
		try {
			return encodeBlock(pin);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException(e.getMessage(), e);
		}
	}

	/**
	 * The block for <code>pin</code> (no length check).
	 */
	protected abstract byte[] encodeBlock(char[] pin);

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public void setInsertionOffsetNew(int insertionOffsetNew) {
		this.insertionOffsetNew = insertionOffsetNew;
	}

	public void setInsertionOffsetOld(int insertionOffsetOld) {
		this.insertionOffsetOld = insertionOffsetOld;
	}

	public void setMaxCharacters(int maxCharacters) {
		this.maxCharacters = maxCharacters;
	}

	public void setMinCharacters(int minCharacters) {
		this.minCharacters = minCharacters;
	}

	public void setPad(int pad) {
		this.pad = pad;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + minCharacters + ".." + maxCharacters + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
