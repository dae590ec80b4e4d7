package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An icon fit dictionary: when (/SW) and how (/S) an icon is scaled, its alignment (/A) and
 * whether the border width is ignored (/FB).
 */
public class PDIconFit extends PDObject {

	public static final COSName DK_SW = COSName.constant("SW"); //$NON-NLS-1$

	/**
	 * /S and /SW both use the name A, so CN_S_A and CN_SW_A are equal. Which meaning applies
	 * depends on the key the value was read from.
	 */
	public static final COSName DK_S = COSName.constant("S"); //$NON-NLS-1$

	public static final COSName DK_A = COSName.constant("A"); //$NON-NLS-1$

	public static final COSName DK_FB = COSName.constant("FB"); //$NON-NLS-1$

	/**
	 * Scale when: always, bigger, smaller, never.
	 */
	public static final COSName CN_SW_A = COSName.constant("A"); //$NON-NLS-1$

	public static final COSName CN_SW_B = COSName.constant("B"); //$NON-NLS-1$

	public static final COSName CN_SW_S = COSName.constant("S"); //$NON-NLS-1$

	public static final COSName CN_SW_N = COSName.constant("N"); //$NON-NLS-1$

	/**
	 * Scaling type: anamorphic, proportional.
	 */
	public static final COSName CN_S_A = COSName.constant("A"); //$NON-NLS-1$

	public static final COSName CN_S_P = COSName.constant("P"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDIconFit>(PDIconFit.class, PDIconFit::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			// Any dictionary is accepted. No /Type is written, since cosGetExpectedType stays
			// null.
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDIconFit(COSObject object) {
		super(object);
	}

	/**
	 * The alignment: fractions of the space left over the icon, from left and bottom; centered
	 * by default.
	 */
	public float[] getAlignment() {
		COSArray alignment = cosGetField(DK_A).asArray();
		// A missing array, or one with fewer than two numbers, gives the centered default. For
		// example, {0, 0} puts the icon at the lower left.
		if (alignment == null || alignment.size() < 2) {
			return new float[] { 0.5f, 0.5f };
		}
		// A longer array is returned whole, so the result can hold more than two values.
		return alignment.toFloatArray();
	}

	/**
	 * When the icon is scaled (/SW), always by default.
	 */
	public COSName getScalingCircumstances() {
		COSName value = cosGetField(DK_SW).asName();
		// A missing /SW, or one that is not a name, means always scale.
		return value == null ? CN_SW_A : value;
	}

	/**
	 * How the icon is scaled (/S), proportionally by default.
	 */
	public COSName getScalingMode() {
		COSName value = cosGetField(DK_S).asName();
		return value == null ? CN_S_P : value;
	}

	public boolean isIgnoreBorderWidth() {
		// An absent /FB means the border width is taken into account.
		return getFieldBoolean(DK_FB, false);
	}

	public void setAlignment(float[] alignment) {
		cosSetField(DK_A, alignment == null ? null : COSArray.createWith(alignment));
	}

	public void setIgnoreBorderWidth(boolean value) {
		setFieldBoolean(DK_FB, value);
	}

	public void setScalingCircumstances(COSName value) {
		cosSetField(DK_SW, value);
	}

	public void setScalingMode(COSName value) {
		cosSetField(DK_S, value);
	}
}
