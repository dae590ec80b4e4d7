package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;

/**
 * Bit flags stored as an integer entry of a PD object; changes write through.
 */
public class BitFlags {

	private final PDObject object;

	private final COSName key;

	public BitFlags(PDObject object, COSName key) {
		this.object = object;
		this.key = key;
	}

	/**
	 * The flags value.
	 */
	public int getValue() {
		// An absent or non-number entry reads as 0, so a missing entry means all bits clear.
		COSNumber number = object.cosGetField(key).asNumber();
		return number == null ? 0 : number.intValue();
	}

	/**
	 * Whether all the given bits are set.
	 */
	public boolean isSetAnd(int mask) {
		// A mask of 0 is always true here, while isSetOr gives false for it.
		return (getValue() & mask) == mask;
	}

	/**
	 * Whether any of the given bits is set.
	 */
	public boolean isSetOr(int mask) {
		return (getValue() & mask) != 0;
	}

	/**
	 * Sets or clears the given bits.
	 */
	public void set(int mask, boolean value) {
		int old = getValue();
		int flags = value ? old | mask : old & ~mask;
		// Writes only on a change, so clearing bits of an absent entry does not create it.
		if (flags != old) {
			object.setFieldInt(key, flags);
		}
	}

	/**
	 * Sets the flags value.
	 */
	public void setValue(int value) {
		object.setFieldInt(key, value);
	}

	@Override
	public String toString() {
		// Example: 5 gives "101"; leading zero bits are not shown.
		return Integer.toBinaryString(getValue());
	}
}
