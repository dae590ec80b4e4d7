package de.obvara.pdf.cos;

/**
 * An indirect object of a document: object number, generation and the object it holds.
 */
public class COSIndirectObject {

	/**
	 * The indirect object for a PDFBox reference.
	 */
	public static COSIndirectObject create(org.apache.pdfbox.cos.COSObject reference, COSDocument doc) {
		return new COSIndirectObject(reference, doc);
	}

	private final org.apache.pdfbox.cos.COSObject reference;

	private final COSDocument doc;

	protected COSIndirectObject(org.apache.pdfbox.cos.COSObject reference, COSDocument doc) {
		this.reference = reference;
		this.doc = doc;
	}

	/**
	 * The PDFBox reference.
	 */
	public org.apache.pdfbox.cos.COSObject cosGetReference() {
		return reference;
	}

	/**
	 * The object held; the null object when it is missing.
	 */
	public COSObject dereference() {
		// A missing target yields the shared null object, never null.
		COSObject result = COSObject.wrap(reference.getObject());
		if (result == null) {
			return COSNull.NULL;
		}
		// The document is filled in only when the object has none, so an object already bound to a
		// document keeps it. The shared null object stays unbound.
		if (result.getDoc() == null && doc != null && !result.isNull()) {
			result.setDoc(doc);
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof COSIndirectObject)) {
			return false;
		}
		COSIndirectObject other = (COSIndirectObject) obj;
		// Two instances are equal when they hold the same PDFBox reference, or when they name the
		// same object number and generation in the same document. hashCode leaves the document
		// out, which keeps it consistent with this.
		return other.reference == reference || (other.doc == doc
				&& other.getObjectNumber() == getObjectNumber()
				&& other.getGenerationNumber() == getGenerationNumber());
	}

	/**
	 * The document.
	 */
	public COSDocument getDoc() {
		return doc;
	}

	/**
	 * The generation number.
	 */
	public int getGenerationNumber() {
		return reference.getGenerationNumber();
	}

	/**
	 * The object number.
	 */
	public int getObjectNumber() {
		return (int) reference.getObjectNumber();
	}

	@Override
	public int hashCode() {
		// For example, object 12 with generation 0 hashes to 12 * 31 + 0 = 372.
		return (int) reference.getObjectNumber() * 31 + reference.getGenerationNumber();
	}

	@Override
	public String toString() {
		// This is PDF reference syntax, for example "12 0 R".
		return getObjectNumber() + " " + getGenerationNumber() + " R"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
