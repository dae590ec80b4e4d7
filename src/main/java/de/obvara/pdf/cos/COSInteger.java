package de.obvara.pdf.cos;

/**
 * A PDF integer.
 */
public class COSInteger extends COSNumber {

	/**
	 * An integer with the given value.
	 */
	public static COSInteger create(int value) {
		// The int is widened to long so both factories share one path; every int fits.
		return create((long) value);
	}

	/**
	 * An integer with the given value.
	 */
	public static COSInteger create(long value) {
		// Each call gives a new wrapper that is not entered in wrap()'s table. Integers compare by
		// value, so equals and hashCode do not depend on which wrapper is used.
		return new COSInteger(org.apache.pdfbox.cos.COSInteger.get(value));
	}

	protected COSInteger(org.apache.pdfbox.cos.COSInteger base) {
		super(base);
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromInteger(this);
	}

	@Override
	public COSInteger asInteger() {
		return this;
	}

	@Override
	public String toString() {
		return String.valueOf(longValue());
	}
}
