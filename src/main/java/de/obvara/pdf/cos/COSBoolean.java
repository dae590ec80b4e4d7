/*
 * Wraps a PDFBox boolean as a value object that answers the boolean conversions, its string form
 * and visitor dispatch from its one stored value.
 */
package de.obvara.pdf.cos;

/**
 * A PDF boolean.
 */
public class COSBoolean extends COSObject {

	/**
	 * A boolean with the given value.
	 */
	public static COSBoolean create(boolean value) {
		return new COSBoolean(org.apache.pdfbox.cos.COSBoolean.getBoolean(value));
	}

	protected COSBoolean(org.apache.pdfbox.cos.COSBoolean base) {
		super(base);
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromBoolean(this);
	}

	@Override
	public COSBoolean asBoolean() {
		return this;
	}

	/**
	 * The value.
	 */
	public boolean booleanValue() {
		return ((org.apache.pdfbox.cos.COSBoolean) cosGetBase()).getValue();
	}

	@Override
	public boolean booleanValue(boolean defaultValue) {
		// The default is ignored because a boolean object always holds a value.
		return booleanValue();
	}

	@Override
	public COSObject copyShallow() {
		// Gives itself, as no method here changes the value.
		return this;
	}

	@Override
	protected boolean isValueObject() {
		return true;
	}

	@Override
	public String stringValue() {
		return String.valueOf(booleanValue());
	}
}
