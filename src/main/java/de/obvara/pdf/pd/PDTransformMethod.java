/*
 * Wraps a bare COS name, not a dictionary, as the transform method of a signature reference. The
 * meta class accepts only name objects, and toString returns the name's string value.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A transform method of a signature reference: the name /DocMDP, /UR3 or /FieldMDP.
 */
public class PDTransformMethod extends COSBasedObject {

	public static final COSName DK_DocMDP = COSName.constant("DocMDP"); //$NON-NLS-1$

	public static final COSName DK_FieldMDP = COSName.constant("FieldMDP"); //$NON-NLS-1$

	public static final COSName DK_UR3 = COSName.constant("UR3"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDTransformMethod>(PDTransformMethod.class,
			PDTransformMethod::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			// Returns null instead of this meta class for any object that is not a name, such as a
			// dictionary or string.
			return object.asName() == null ? null : this;
		}
	};

	protected PDTransformMethod(COSObject object) {
		super(object);
	}

	@Override
	public String toString() {
		return cosGetObject().stringValue();
	}
}
