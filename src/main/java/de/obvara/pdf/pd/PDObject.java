package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * The base of all PD objects: a typed view on a COS dictionary, stream or array.
 */
public abstract class PDObject extends COSBasedObject {

	public static final COSName DK_Type = COSName.constant("Type"); //$NON-NLS-1$

	public static final COSName DK_Subtype = COSName.constant("Subtype"); //$NON-NLS-1$

	protected PDObject(COSObject object) {
		super(object);
	}

	/**
	 * The array this object is built on, or null.
	 */
	public COSArray cosGetArray() {
		return cosGetObject().asArray();
	}

	/**
	 * The stream this object is built on, or null.
	 */
	public COSStream cosGetStream() {
		return cosGetObject().asStream();
	}

	/**
	 * The /Subtype, or null.
	 */
	public COSName cosGetSubtype() {
		return cosGetField(DK_Subtype).asName();
	}

	/**
	 * The /Type, or null.
	 */
	public COSName cosGetType() {
		return cosGetField(DK_Type).asName();
	}

	/**
	 * The /Subtype a new object gets, or null.
	 */
	protected COSName cosGetExpectedSubtype() {
		return null;
	}

	/**
	 * The /Type a new object gets, or null.
	 */
	protected COSName cosGetExpectedType() {
		return null;
	}

	/**
	 * The document, or null when the object belongs to none yet.
	 */
	public PDDocument getDoc() {
		return cosGetDoc() == null ? null : PDDocument.createFromCos(cosGetDoc());
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// Only objects with a dictionary get /Type and /Subtype. Array-based and name-based
		// destinations return null from cosGetDict.
		if (cosGetDict() != null) {
			if (cosGetExpectedType() != null) {
				// Shared constants are copied, never placed in the dictionary themselves.
				cosSetField(DK_Type, cosGetExpectedType().copyShallow());
			}
			if (cosGetExpectedSubtype() != null) {
				cosSetField(DK_Subtype, cosGetExpectedSubtype().copyShallow());
			}
		}
	}

	/**
	 * Whether the dictionary's /Type or /Subtype is the given name.
	 */
	protected static boolean isType(COSObject object, COSName key, COSName value) {
		if (object == null) {
			return false;
		}
		// For a stream, the keys sit in its dictionary, so forms and images are matched there.
		if (object.asStream() != null) {
			// value is on the left so that calling equals never depends on what get returns. value
			// must not be null.
			return value.equals(object.asStream().getDict().get(key));
		}
		return object.asDictionary() != null && value.equals(object.asDictionary().get(key));
	}
}
