package de.obvara.pdf.cos;

/**
 * A PDF string. The text is encoded as PDFDocEncoding when it fits, else as UTF-16 (PDFBox).
 */
public class COSString extends COSObject {

	/**
	 * A string from raw bytes.
	 */
	public static COSString create(byte[] bytes) {
		return new COSString(new org.apache.pdfbox.cos.COSString(bytes));
	}

	/**
	 * A string with the given text.
	 */
	public static COSString create(String text) {
		// Null text gives an empty string, never a PDF null.
		return new COSString(new org.apache.pdfbox.cos.COSString(text == null ? "" : text)); //$NON-NLS-1$
	}

	/**
	 * A string written as hexadecimal.
	 */
	public static COSString createHex(byte[] bytes) {
		org.apache.pdfbox.cos.COSString base = new org.apache.pdfbox.cos.COSString(bytes);
		// Only the written form changes; the bytes and the text stay the same.
		base.setForceHexForm(true);
		return new COSString(base);
	}

	protected COSString(org.apache.pdfbox.cos.COSString base) {
		super(base);
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromString(this);
	}

	@Override
	public COSString asString() {
		return this;
	}

	/**
	 * The raw bytes.
	 */
	public byte[] byteValue() {
		return cosGetString().getBytes();
	}

	@Override
	public COSObject copyShallow() {
		// The copy holds the same bytes. Strings compare by value, so it equals the original.
		return create(byteValue());
	}

	/**
	 * The PDFBox string wrapped.
	 */
	public org.apache.pdfbox.cos.COSString cosGetString() {
		return (org.apache.pdfbox.cos.COSString) cosGetBase();
	}

	/**
	 * The text, decoded from PDFDocEncoding or UTF-16.
	 */
	public String getValueString() {
		return stringValue();
	}

	@Override
	protected boolean isValueObject() {
		// Compared by value: two strings with equal PDFBox values are equal.
		return true;
	}

	@Override
	public String stringValue() {
		return cosGetString().getString();
	}

	@Override
	public String toString() {
		// Gives the decoded text, not PDF string syntax.
		return stringValue();
	}
}
