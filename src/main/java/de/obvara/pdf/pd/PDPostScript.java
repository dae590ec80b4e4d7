/*
 * Wraps a PostScript XObject stream. Its meta class accepts only stream objects, and getBytes
 * returns the stream content after decoding.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A PostScript XObject (obsolete; shown by no conforming viewer).
 */
public class PDPostScript extends PDObject {

	public static final COSName CN_Subtype_PS = COSName.constant("PS"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDPostScript>(PDPostScript.class, PDPostScript::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			// Returns null instead of this meta class for any object that is not a stream, such as
			// a plain dictionary.
			return object.asStream() == null ? null : this;
		}
	};

	protected PDPostScript(COSObject object) {
		super(object);
	}

	/**
	 * The PostScript code, decoded.
	 */
	public byte[] getBytes() {
		return cosGetStream().getDecodedBytes();
	}
}
