package de.obvara.pdf.cos;

import java.nio.charset.StandardCharsets;

/**
 * A PDF name. Names compare by value.
 */
public class COSName extends COSObject {

	/**
	 * A name used as a constant (a key or a value known to the program).
	 */
	public static COSName constant(String name) {
		return create(name);
	}

	/**
	 * A name with the given text.
	 */
	public static COSName create(String name) {
		return new COSName(org.apache.pdfbox.cos.COSName.getPDFName(name));
	}

	/**
	 * A name from bytes, read as UTF-8 (PDF names are byte sequences, UTF-8 by convention).
	 */
	public static COSName create(byte[] bytes) {
		// Bytes that are not valid UTF-8 become U+FFFD, so such a name does not map back to its
		// original bytes.
		return create(new String(bytes, StandardCharsets.UTF_8));
	}

	/**
	 * A name from text that may hold any characters (written as UTF-8 bytes).
	 */
	public static COSName createUTF8(String name) {
		// This is identical to create(String).
		return create(name);
	}

	static COSName wrapName(org.apache.pdfbox.cos.COSName name) {
		return new COSName(name);
	}

	protected COSName(org.apache.pdfbox.cos.COSName base) {
		super(base);
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromName(this);
	}

	@Override
	public COSName asName() {
		return this;
	}

	@Override
	public COSObject copyShallow() {
		// This makes a new wrapper around the same PDFBox name. Names compare by value, so the
		// copy equals the original.
		return new COSName(cosGetName());
	}

	/**
	 * The PDFBox name wrapped.
	 */
	public org.apache.pdfbox.cos.COSName cosGetName() {
		return (org.apache.pdfbox.cos.COSName) cosGetBase();
	}

	@Override
	protected boolean isValueObject() {
		// This makes it a value object: equals and hashCode follow the PDFBox name, and wrap()
		// never caches name wrappers.
		return true;
	}

	@Override
	public String stringValue() {
		return cosGetName().getName();
	}

	@Override
	public String toString() {
		// This is PDF syntax, for example "/Type".
		return "/" + stringValue(); //$NON-NLS-1$
	}
}
