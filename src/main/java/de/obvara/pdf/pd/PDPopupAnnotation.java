package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A popup annotation; text, subject, color and date come from its parent markup annotation.
 */
public class PDPopupAnnotation extends PDAnnotation {

	public static final COSName CN_Subtype_Popup = COSName.constant("Popup"); //$NON-NLS-1$

	public static final COSName DK_Parent = COSName.constant("Parent"); //$NON-NLS-1$

	public static final COSName DK_Open = COSName.constant("Open"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new AnnotationMetaClass(PDPopupAnnotation.class, PDPopupAnnotation::new);

	protected PDPopupAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Popup;
	}

	@Override
	public float[] getColor() {
		// With a parent, color, contents and modification date are read from it, so the popup
		// shows what the parent holds. Without a parent, the popup's own entries are used.
		PDAnnotation parent = getParent();
		return parent == null ? super.getColor() : parent.getColor();
	}

	/**
	 * The contents of the parent (else its own), empty when there are none: the text the popup
	 * shows.
	 */
	@Override
	public String getContents() {
		PDAnnotation parent = getParent();
		String contents = parent == null ? super.getContents() : parent.getContents();
		return contents == null ? "" : contents; //$NON-NLS-1$
	}

	@Override
	public CDSDate getModified() {
		PDAnnotation parent = getParent();
		return parent == null ? super.getModified() : parent.getModified();
	}

	/**
	 * The annotation this popup belongs to, or null.
	 */
	public PDAnnotation getParent() {
		return (PDAnnotation) PDAnnotation.META.createFromCos(cosGetField(DK_Parent));
	}

	/**
	 * The subject of the parent, or empty.
	 */
	public String getSubject() {
		PDAnnotation parent = getParent();
		// Only markup parents have a subject or text label. Any other parent, or none, gives an
		// empty string.
		String subject = parent instanceof PDMarkupAnnotation ? ((PDMarkupAnnotation) parent).getSubject() : null;
		return subject == null ? "" : subject; //$NON-NLS-1$
	}

	/**
	 * The text label (author) of the parent, or empty.
	 */
	public String getText() {
		PDAnnotation parent = getParent();
		String text = parent instanceof PDMarkupAnnotation ? ((PDMarkupAnnotation) parent).getText() : null;
		return text == null ? "" : text; //$NON-NLS-1$
	}

	/**
	 * Whether the popup is shown open.
	 */
	public boolean isOpen() {
		// A missing /Open reads as closed.
		return getFieldBoolean(DK_Open, false);
	}

	@Override
	public void setContents(String contents) {
		// Writes go to the parent when there is one and leave the popup's own /Contents untouched,
		// so getContents reads back the new text.
		PDAnnotation parent = getParent();
		if (parent == null) {
			super.setContents(contents);
		} else {
			parent.setContents(contents);
		}
	}

	public void setOpen(boolean open) {
		setFieldBoolean(DK_Open, open);
	}
}
