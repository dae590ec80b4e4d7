/*
 * Types the outline root; on creation it gets /Type /Outlines, and its META accepts any
 * dictionary.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The outline root (/Outlines).
 */
public class PDOutline extends PDOutlineNode {

	public static final COSName CN_Type_Outlines = COSName.constant("Outlines"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new OutlineMetaClass(PDOutline.class, PDOutline::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			// Unlike the shared dispatch, this accepts any dictionary without checking /Title or
			// /Parent.
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDOutline(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Outlines;
	}
}
