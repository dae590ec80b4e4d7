package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A widget annotation: the visible part of a form field.
 */
public class PDWidgetAnnotation extends PDAnnotation {

	public static final COSName CN_Subtype_Widget = COSName.constant("Widget"); //$NON-NLS-1$

	/**
	 * Highlighting modes (/H): none, invert, outline, push.
	 */
	public static final COSName CN_H_N = COSName.constant("N"); //$NON-NLS-1$

	public static final COSName CN_H_I = COSName.constant("I"); //$NON-NLS-1$

	public static final COSName CN_H_O = COSName.constant("O"); //$NON-NLS-1$

	public static final COSName CN_H_P = COSName.constant("P"); //$NON-NLS-1$

	public static final COSName CN_State_Off = COSName.constant("Off"); //$NON-NLS-1$

	public static final COSName DK_H = COSName.constant("H"); //$NON-NLS-1$

	public static final COSName DK_MK = COSName.constant("MK"); //$NON-NLS-1$

	public static final COSName DK_Parent = COSName.constant("Parent"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new AnnotationMetaClass(PDWidgetAnnotation.class, PDWidgetAnnotation::new);

	protected PDWidgetAnnotation(COSObject object) {
		super(object);
	}

	@Override
	public boolean canReceiveFocus() {
		// A hidden, invisible or no-view widget can not take focus, whatever its field.
		if (isHidden() || isInvisible() || isNoView()) {
			return false;
		}
		PDAcroFormField field = getAcroFormField();
		// A widget without a field can take focus. One whose field is read only can not.
		return field == null || !field.isReadOnly();
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Widget;
	}

	/**
	 * The form field of this widget: the dictionary itself when field and widget are merged,
	 * else /Parent. Null when there is none.
	 */
	public PDAcroFormField getAcroFormField() {
		// A dictionary with /FT or /T is itself the field (field and widget merged). This test
		// comes first because a merged field may also carry a /Parent, which is then its parent
		// field node, not its field.
		if (cosGetDict().containsKey(PDAcroFormField.DK_FT) || cosGetDict().containsKey(PDAcroFormField.DK_T)) {
			return (PDAcroFormField) PDAcroFormNode.META.createFromCos(cosGetObject());
		}
		COSObject parent = cosGetField(DK_Parent);
		// A /Parent that is missing or is not a dictionary means there is no field.
		if (parent.asDictionary() == null) {
			return null;
		}
		return (PDAcroFormField) PDAcroFormNode.META.createFromCos(parent);
	}

	/**
	 * The appearance state other than Off (the "on" state of a check box or radio button), or
	 * null.
	 */
	public COSName getAltAppearanceState() {
		PDAppearance appearance = getAppearance();
		if (appearance == null) {
			return null;
		}
		// The normal appearance (/N) is searched first. The down appearance (/D) is searched only
		// when /N has no state other than Off. The first match wins.
		for (COSName state : appearance.getAppearanceStates(PDAppearance.DK_N)) {
			if (!CN_State_Off.equals(state)) {
				return state;
			}
		}
		// Reached only when /N has no state other than Off, for example when /N is missing.
		for (COSName state : appearance.getAppearanceStates(PDAppearance.DK_D)) {
			if (!CN_State_Off.equals(state)) {
				return state;
			}
		}
		return null;
	}

	/**
	 * The appearance characteristics (/MK), or null.
	 */
	public PDAppearanceCharacteristics getAppearanceCharacteristics() {
		return PDAppearanceCharacteristics.META.createFromCos(cosGetField(DK_MK));
	}

	/**
	 * The highlighting mode (/H), invert by default.
	 */
	public COSName getHighlightingMode() {
		COSName mode = cosGetField(DK_H).asName();
		// A missing /H, or one that is not a name, means invert (/I), the PDF default.
		return mode == null ? CN_H_I : mode;
	}

	@Override
	public String getName() {
		PDAcroFormField field = getAcroFormField();
		// A widget with a field is named by its fully qualified field name, otherwise by the
		// annotation's own name.
		return field == null ? super.getName() : field.getQualifiedName();
	}

	@Override
	public boolean isWidgetAnnotation() {
		return true;
	}

	/**
	 * Whether the appearance state is Off (or missing).
	 */
	public boolean isOff() {
		COSName state = getAppearanceState();
		// A missing appearance state counts as Off.
		return state == null || CN_State_Off.equals(state);
	}

	/**
	 * Sets the appearance characteristics.
	 */
	public void setAppearanceCharacteristics(PDAppearanceCharacteristics characteristics) {
		cosSetField(DK_MK, characteristics == null ? null : characteristics.cosGetObject());
	}

	/**
	 * Sets the highlighting mode (null removes it).
	 */
	public void setHighlightingMode(COSName mode) {
		cosSetField(DK_H, mode);
	}

	@Override
	public String toString() {
		return "Widget " + getName(); //$NON-NLS-1$
	}
}
