package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A portable collection (/Collection): how the attached files are presented.
 */
public class PDCollection extends PDObject {

	public static final COSName DK_View = COSName.constant("View"); //$NON-NLS-1$

	public static final COSName CN_View_D = COSName.constant("D"); //$NON-NLS-1$

	public static final COSName CN_View_T = COSName.constant("T"); //$NON-NLS-1$

	public static final COSName CN_View_H = COSName.constant("H"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDCollection>(PDCollection.class, PDCollection::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDCollection(COSObject object) {
		super(object);
	}

	/**
	 * A missing /View, or one that is not a name, reads as /D. Details is therefore the default.
	 */
	private COSName getView() {
		COSName view = cosGetField(DK_View).asName();
		return view == null ? CN_View_D : view;
	}

	/**
	 * Whether the files are shown in details mode (the default).
	 */
	public boolean isViewDetails() {
		// With an unknown view name, all three isView methods return false.
		return CN_View_D.equals(getView());
	}

	/**
	 * Whether the collection view is hidden.
	 */
	public boolean isViewHidden() {
		return CN_View_H.equals(getView());
	}

	/**
	 * Whether the files are shown as tiles.
	 */
	public boolean isViewTiles() {
		return CN_View_T.equals(getView());
	}
}
