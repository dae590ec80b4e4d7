/*
 * Wraps a widget's /MK dictionary holding rotation, border and background colors, captions and
 * icons for the normal, rollover and down states, the icon fit and the text position. Each getter
 * reads its entry directly from the dictionary and returns a default or null when the entry is
 * absent or of another type; each setter writes the entry without validating it. META accepts any
 * dictionary and rejects everything else.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * The appearance characteristics of a widget (/MK): rotation, colors, captions, icons, icon fit
 * and text position.
 */
public class PDAppearanceCharacteristics extends PDObject {

	/**
	 * Keys of the /MK dictionary; each accessor pair below uses exactly one of them.
	 */
	public static final COSName DK_R = COSName.constant("R"); //$NON-NLS-1$

	public static final COSName DK_BC = COSName.constant("BC"); //$NON-NLS-1$

	public static final COSName DK_BG = COSName.constant("BG"); //$NON-NLS-1$

	public static final COSName DK_CA = COSName.constant("CA"); //$NON-NLS-1$

	public static final COSName DK_RC = COSName.constant("RC"); //$NON-NLS-1$

	public static final COSName DK_AC = COSName.constant("AC"); //$NON-NLS-1$

	public static final COSName DK_I = COSName.constant("I"); //$NON-NLS-1$

	public static final COSName DK_RI = COSName.constant("RI"); //$NON-NLS-1$

	public static final COSName DK_IX = COSName.constant("IX"); //$NON-NLS-1$

	public static final COSName DK_IF = COSName.constant("IF"); //$NON-NLS-1$

	public static final COSName DK_TP = COSName.constant("TP"); //$NON-NLS-1$

	/**
	 * Text positions (/TP).
	 */
	public static final int TP_CAPTION_ONLY = 0;

	/**
	 * The /TP codes run from 0 to 6 in this order; getTextPosition returns the stored integer, so
	 * callers compare it against these constants.
	 */
	public static final int TP_ICON_ONLY = 1;

	public static final int TP_CAPTION_BELOW = 2;

	public static final int TP_CAPTION_ABOVE = 3;

	public static final int TP_CAPTION_RIGHT = 4;

	public static final int TP_CAPTION_LEFT = 5;

	public static final int TP_CAPTION_OVERLAID = 6;

	/**
	 * Non-dictionary values yield null, so a missing /MK or /IF reads as absent rather than as an
	 * empty object.
	 */
	public static final COSBasedObject.MetaClass<PDAppearanceCharacteristics> META = new COSBasedObject.MetaClass<PDAppearanceCharacteristics>(
			PDAppearanceCharacteristics.class,
			PDAppearanceCharacteristics::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDAppearanceCharacteristics(COSObject object) {
		super(object);
	}

	/**
	 * asStream gives null when the entry is missing or not a stream.
	 */
	public COSStream cosGetDownIcon() {
		return cosGetField(DK_IX).asStream();
	}

	public COSStream cosGetNormalIcon() {
		return cosGetField(DK_I).asStream();
	}

	public COSStream cosGetRolloverIcon() {
		return cosGetField(DK_RI).asStream();
	}

	/**
	 * The icon setters store any COS object unchecked; a non-stream written here reads back as
	 * null from the matching getter.
	 */
	public void cosSetDownIcon(COSObject icon) {
		cosSetField(DK_IX, icon);
	}

	public void cosSetNormalIcon(COSObject icon) {
		cosSetField(DK_I, icon);
	}

	public void cosSetRolloverIcon(COSObject icon) {
		cosSetField(DK_RI, icon);
	}

	/**
	 * The background color components, or null.
	 */
	public float[] getBackgroundColor() {
		// A missing or non-array entry returns null; otherwise every array element becomes one
		// float component.
		COSArray color = cosGetField(DK_BG).asArray();
		return color == null ? null : color.toFloatArray();
	}

	/**
	 * The border color components, or null.
	 */
	public float[] getBorderColor() {
		COSArray color = cosGetField(DK_BC).asArray();
		return color == null ? null : color.toFloatArray();
	}

	public String getDownCaption() {
		return getFieldString(DK_AC, null);
	}

	/**
	 * The icon fit, or null.
	 */
	public PDIconFit getIconFit() {
		// Built through PDIconFit.META, so a non-dictionary /IF gives null.
		return (PDIconFit) PDIconFit.META.createFromCos(cosGetField(DK_IF));
	}

	public String getNormalCaption() {
		return getFieldString(DK_CA, null);
	}

	public String getRolloverCaption() {
		return getFieldString(DK_RC, null);
	}

	/**
	 * The rotation in degrees (multiple of 90).
	 */
	public int getRotation() {
		// A missing /R reads as 0, meaning no rotation.
		return getFieldInt(DK_R, 0);
	}

	/**
	 * The text position (/TP), caption only by default.
	 */
	public int getTextPosition() {
		// A missing /TP reads as 0, caption only.
		return getFieldInt(DK_TP, TP_CAPTION_ONLY);
	}

	public void setBackgroundColor(float[] color) {
		// A null color removes /BG instead of storing an empty array.
		cosSetField(DK_BG, color == null ? null : COSArray.createWith(color));
	}

	public void setBorderColor(float[] color) {
		cosSetField(DK_BC, color == null ? null : COSArray.createWith(color));
	}

	public void setDownCaption(String caption) {
		setFieldString(DK_AC, caption);
	}

	public void setIconFit(PDIconFit iconFit) {
		cosSetField(DK_IF, iconFit == null ? null : iconFit.cosGetObject());
	}

	public void setNormalCaption(String caption) {
		setFieldString(DK_CA, caption);
	}

	public void setRolloverCaption(String caption) {
		setFieldString(DK_RC, caption);
	}

	/**
	 * The value is stored as given, without reducing it to a multiple of 90, so 45 is stored and
	 * read back as 45.
	 */
	public void setRotation(int rotation) {
		setFieldInt(DK_R, rotation);
	}

	/**
	 * Values outside 0 to 6 are stored unchanged; the getter returns them as they are.
	 */
	public void setTextPosition(int position) {
		setFieldInt(DK_TP, position);
	}
}
