package de.obvara.pdf.cos;

import org.apache.pdfbox.cos.COSBase;

/**
 * A PDF number, integer or real.
 */
public abstract class COSNumber extends COSObject {

	protected COSNumber(COSBase base) {
		super(base);
	}

	@Override
	public COSNumber asNumber() {
		return this;
	}

	@Override
	public COSObject copyShallow() {
		// Numbers are immutable values, so the copy is the object itself.
		return this;
	}

	/**
	 * The value as double.
	 */
	public double doubleValue() {
		return ((org.apache.pdfbox.cos.COSNumber) cosGetBase()).floatValue();
	}

	/**
	 * The value as float.
	 */
	public float floatValue() {
		return ((org.apache.pdfbox.cos.COSNumber) cosGetBase()).floatValue();
	}

	/**
	 * The value as int.
	 */
	public int intValue() {
		return ((org.apache.pdfbox.cos.COSNumber) cosGetBase()).intValue();
	}

	@Override
	protected boolean isValueObject() {
		return true;
	}

	/**
	 * The value as long.
	 */
	public long longValue() {
		return ((org.apache.pdfbox.cos.COSNumber) cosGetBase()).longValue();
	}

	@Override
	public String stringValue() {
		// Gives the same text as toString(): integers in full, reals as a float.
		return toString();
	}
}
