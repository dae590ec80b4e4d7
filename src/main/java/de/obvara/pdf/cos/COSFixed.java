package de.obvara.pdf.cos;

/**
 * A PDF real number.
 */
public class COSFixed extends COSNumber {

	/**
	 * A real with the given value.
	 */
	public static COSFixed create(double value) {
		// PDFBox reals hold a float, so the double is narrowed first; 0.1 comes back as the float
		// nearest to it.
		return create((float) value);
	}

	/**
	 * A real with the given value.
	 */
	public static COSFixed create(float value) {
		// Each call makes a new wrapper that is not entered in wrap()'s table. Reals compare by
		// value, so equals does not depend on which wrapper is used.
		return new COSFixed(new org.apache.pdfbox.cos.COSFloat(value));
	}

	protected COSFixed(org.apache.pdfbox.cos.COSFloat base) {
		super(base);
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromFixed(this);
	}

	@Override
	public COSFixed asFixed() {
		return this;
	}

	@Override
	public String toString() {
		return String.valueOf(floatValue());
	}
}
