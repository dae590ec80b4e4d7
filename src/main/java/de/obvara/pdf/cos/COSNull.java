package de.obvara.pdf.cos;

/**
 * The PDF null object; also what a lookup of a missing entry gives.
 */
public class COSNull extends COSObject {

	/**
	 * This is the one instance. wrap() maps every PDFBox null to it, so checking isNull() and
	 * checking identity give the same answer.
	 */
	public static final COSNull NULL = new COSNull();

	private COSNull() {
		super(org.apache.pdfbox.cos.COSNull.NULL);
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromNull(this);
	}

	@Override
	public COSObject copyShallow() {
		return this;
	}

	@Override
	public boolean isNull() {
		return true;
	}

	@Override
	protected boolean isValueObject() {
		return true;
	}

	@Override
	public String stringValue() {
		return null;
	}

	@Override
	void containerChanged(COSObject container, boolean added) {
		// the null object is shared and never contained
	}

	@Override
	public void addObjectListener(ICOSObjectListener listener) {
		// the shared null object never changes
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		// the shared null object keeps no attributes
		return null;
	}

	/**
	 * Ignored so the shared instance never becomes tied to one document; getIndirectObject()
	 * therefore always gives null for it.
	 */
	@Override
	protected void setDoc(COSDocument doc) {
		// shared
	}
}
