package de.obvara.pdf.pd;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An annotation. The meta class chooses the subclass from /Subtype.
 */
public class PDAnnotation extends PDObject implements IAdditionalActionSupport {

	public static final COSName CN_Type_Annot = COSName.constant("Annot"); //$NON-NLS-1$

	public static final COSName DK_A = COSName.constant("A"); //$NON-NLS-1$

	public static final COSName DK_AA = COSName.constant("AA"); //$NON-NLS-1$

	public static final COSName DK_AP = COSName.constant("AP"); //$NON-NLS-1$

	public static final COSName DK_AS = COSName.constant("AS"); //$NON-NLS-1$

	public static final COSName DK_Border = COSName.constant("Border"); //$NON-NLS-1$

	public static final COSName DK_C = COSName.constant("C"); //$NON-NLS-1$

	public static final COSName DK_Contents = COSName.constant("Contents"); //$NON-NLS-1$

	public static final COSName DK_F = COSName.constant("F"); //$NON-NLS-1$

	public static final COSName DK_M = COSName.constant("M"); //$NON-NLS-1$

	public static final COSName DK_NM = COSName.constant("NM"); //$NON-NLS-1$

	public static final COSName DK_P = COSName.constant("P"); //$NON-NLS-1$

	public static final COSName DK_Rect = COSName.constant("Rect"); //$NON-NLS-1$

	/**
	 * The subtypes of markup annotations.
	 */
	private static final Set<String> MARKUP = new HashSet<>(Arrays.asList("Text", "FreeText", "Line", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Square", "Circle", "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"StrikeOut", "Stamp", "Caret", "Ink", "Sound", "Redact")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * The meta class choosing the annotation class from /Subtype.
	 */
	public static class AnnotationMetaClass extends COSBasedObject.MetaClass<COSBasedObject> {
		public AnnotationMetaClass(Class<?> instanceClass,
				java.util.function.Function<COSObject, ? extends COSBasedObject> constructor) {
			super(instanceClass, constructor);
		}

		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			if (object.asDictionary() == null) {
				return null;
			}
			// A missing or non-name /Subtype still gives a plain PDAnnotation, so any dictionary
			// maps to a class.
			COSName subtype = object.asDictionary().get(DK_Subtype).asName();
			if (subtype == null) {
				return PDAnnotation.META;
			}
			// Specific subtypes are tested before the markup set. An unknown subtype falls back to
			// PDAnnotation.
			if (subtype.equals(PDWidgetAnnotation.CN_Subtype_Widget)) {
				return PDWidgetAnnotation.META;
			}
			if (subtype.equals(PDLinkAnnotation.CN_Subtype_Link)) {
				return PDLinkAnnotation.META;
			}
			if (subtype.equals(PDPopupAnnotation.CN_Subtype_Popup)) {
				return PDPopupAnnotation.META;
			}
			if (subtype.equals(PDFileAttachmentAnnotation.CN_Subtype_FileAttachment)) {
				return PDFileAttachmentAnnotation.META;
			}
			if (MARKUP.contains(subtype.stringValue())) {
				return PDMarkupAnnotation.META;
			}
			return PDAnnotation.META;
		}
	}

	public static final COSBasedObject.MetaClass META = new AnnotationMetaClass(PDAnnotation.class, PDAnnotation::new);

	protected PDAnnotation(COSObject object) {
		super(object);
	}

	/**
	 * Whether the annotation takes the input focus (a visible, writable widget).
	 */
	public boolean canReceiveFocus() {
		// The base annotation never takes focus. Subclasses that can take focus override this.
		return false;
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Annot;
	}

	/**
	 * The activation action (/A), or null.
	 */
	public PDAction getAction() {
		return (PDAction) PDAction.META.createFromCos(cosGetField(DK_A));
	}

	@Override
	public PDAdditionalActions getAdditionalActions() {
		// A non-dictionary /AA is rejected by the meta class of PDAdditionalActions.
		return (PDAdditionalActions) PDAdditionalActions.META.createFromCos(cosGetField(DK_AA));
	}

	/**
	 * The appearance dictionary (/AP), or null.
	 */
	public PDAppearance getAppearance() {
		return (PDAppearance) PDAppearance.META.createFromCos(cosGetField(DK_AP));
	}

	/**
	 * The appearance state (/AS), or null.
	 */
	public COSName getAppearanceState() {
		return cosGetField(DK_AS).asName();
	}

	/**
	 * The color (/C) components, or null.
	 */
	public float[] getColor() {
		COSArray color = cosGetField(DK_C).asArray();
		// The components are converted as stored. Their count, which selects the color space, is
		// left to the caller.
		return color == null ? null : color.toFloatArray();
	}

	/**
	 * The text (/Contents), or null.
	 */
	public String getContents() {
		return getFieldString(DK_Contents, null);
	}

	/**
	 * The annotation flags.
	 */
	public AnnotationFlags getFlags() {
		// A new flags object is built on each call, and each of the is... getters below builds its
		// own.
		return new AnnotationFlags(this);
	}

	/**
	 * The modification date (/M), or null.
	 */
	public CDSDate getModified() {
		return CDSDate.createFromCOS(cosGetField(DK_M));
	}

	/**
	 * The annotation name (/NM), or null.
	 */
	public String getName() {
		return getFieldString(DK_NM, null);
	}

	/**
	 * The page (/P, else looked up in the document), or null.
	 */
	public PDPage getPage() {
		return PDAnnotationTools.getPage(this);
	}

	/**
	 * The rectangle (/Rect); an empty one, not stored, when missing.
	 */
	public CDSRectangle getRectangle() {
		CDSRectangle result = CDSRectangle.createFromCOS(cosGetField(DK_Rect));
		// A missing or unreadable /Rect gives 0 0 0 0, so callers need no null check. Nothing is
		// written back to the dictionary.
		return result == null ? new CDSRectangle(0, 0, 0, 0) : result;
	}

	/**
	 * The subtype as label (the /Subtype name).
	 */
	public String getSubtypeLabel() {
		COSName subtype = cosGetSubtype();
		// An annotation without /Subtype gets an empty label, not null.
		return subtype == null ? "" : subtype.stringValue(); //$NON-NLS-1$
	}

	public boolean isHidden() {
		return getFlags().isHidden();
	}

	public boolean isInvisible() {
		return getFlags().isInvisible();
	}

	/**
	 * Whether this is a markup annotation.
	 */
	public boolean isMarkupAnnotation() {
		// The base class answers false; subclasses for markup subtypes override it.
		return false;
	}

	public boolean isNoView() {
		return getFlags().isNoView();
	}

	public boolean isPrint() {
		return getFlags().isPrint();
	}

	public boolean isReadOnly() {
		return getFlags().isReadOnly();
	}

	/**
	 * Whether this is a widget annotation.
	 */
	public boolean isWidgetAnnotation() {
		// The base class answers false; the widget subclass overrides it.
		return false;
	}

	/**
	 * Sets the activation action (null removes it).
	 */
	public void setAction(PDAction action) {
		cosSetField(DK_A, action == null ? null : action.cosGetObject());
	}

	@Override
	public void setAdditionalActions(PDAdditionalActions actions) {
		cosSetField(DK_AA, actions == null ? null : actions.cosGetObject());
	}

	/**
	 * Sets the appearance state (/AS).
	 */
	public void setAppearanceState(COSName state) {
		cosSetField(DK_AS, state);
	}

	/**
	 * Sets the color.
	 */
	public void setColor(float[] color) {
		cosSetField(DK_C, color == null ? null : COSArray.createWith(color));
	}

	/**
	 * Sets the text (/Contents) and the modification date.
	 */
	public void setContents(String contents) {
		setFieldString(DK_Contents, contents);
		// Every text change also stamps /M with the current time, so setting the same text again
		// still changes /M.
		setModified(new CDSDate(new java.util.Date()));
	}

	/**
	 * Sets the modification date.
	 */
	public void setModified(CDSDate date) {
		cosSetField(DK_M, date == null ? null : date.cosGetObject());
	}

	/**
	 * Sets the rectangle.
	 */
	public void setRectangle(CDSRectangle rect) {
		// Passing null removes /Rect. getRectangle then reports the empty rectangle.
		cosSetField(DK_Rect, rect == null ? null : rect.cosGetArray());
	}
}
