package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A markup annotation: author text, subject and popup.
 */
public class PDMarkupAnnotation extends PDAnnotation {

	public static final COSName DK_Popup = COSName.constant("Popup"); //$NON-NLS-1$

	public static final COSName DK_Subj = COSName.constant("Subj"); //$NON-NLS-1$

	public static final COSName DK_T = COSName.constant("T"); //$NON-NLS-1$

	public static final COSName DK_CreationDate = COSName.constant("CreationDate"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new AnnotationMetaClass(PDMarkupAnnotation.class, PDMarkupAnnotation::new);

	protected PDMarkupAnnotation(COSObject object) {
		super(object);
	}

	/**
	 * The popup, or null.
	 */
	public PDPopupAnnotation getPopup() {
		// The cast requires that the object made from /Popup is a PDPopupAnnotation.
		return (PDPopupAnnotation) PDAnnotation.META.createFromCos(cosGetField(DK_Popup));
	}

	/**
	 * The subject (/Subj), or null.
	 */
	public String getSubject() {
		return getFieldString(DK_Subj, null);
	}

	/**
	 * The text label, by convention the author (/T), or null.
	 */
	public String getText() {
		return getFieldString(DK_T, null);
	}

	@Override
	public boolean isMarkupAnnotation() {
		return true;
	}

	/**
	 * Sets the popup.
	 */
	public void setPopup(PDPopupAnnotation popup) {
		// Links both ways: the popup's /Parent points back here. Passing null does not touch the
		// old popup's /Parent.
		cosSetField(DK_Popup, popup == null ? null : popup.cosGetObject());
		if (popup != null) {
			popup.cosSetField(PDPopupAnnotation.DK_Parent, cosGetObject());
		}
	}

	public void setSubject(String value) {
		setFieldString(DK_Subj, value);
	}

	public void setText(String value) {
		setFieldString(DK_T, value);
	}
}
