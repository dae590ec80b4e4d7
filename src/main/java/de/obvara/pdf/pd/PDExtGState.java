/*
 * Wraps an extended graphics state dictionary and names the keys it may hold: line width, cap,
 * join, miter limit, dash, rendering intent, overprint, flatness, smoothness, blend mode, alpha,
 * soft mask, text knockout, and the transfer, halftone, black generation and undercolor removal
 * entries. The meta class accepts only dictionaries, and the expected /Type is ExtGState. The
 * class defines no accessors of its own; entries are read and written by key through the inherited
 * field methods.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An extended graphics state dictionary.
 */
public class PDExtGState extends PDObject {

	public static final COSName CN_Type_ExtGState = COSName.constant("ExtGState"); //$NON-NLS-1$

	/**
	 * Two of the blend mode values the /BM entry may hold; Normal paints the source over the
	 * backdrop unchanged.
	 */
	public static final COSName CN_BM_Normal = COSName.constant("Normal"); //$NON-NLS-1$

	public static final COSName CN_BM_Multiply = COSName.constant("Multiply"); //$NON-NLS-1$

	public static final COSName DK_AIS = COSName.constant("AIS"); //$NON-NLS-1$

	public static final COSName DK_BG = COSName.constant("BG"); //$NON-NLS-1$

	public static final COSName DK_BG2 = COSName.constant("BG2"); //$NON-NLS-1$

	public static final COSName DK_BM = COSName.constant("BM"); //$NON-NLS-1$

	/**
	 * Stroking alpha; PDF names are case sensitive, so the lowercase ca below is a separate key
	 * holding the nonstroking alpha.
	 */
	public static final COSName DK_CA = COSName.constant("CA"); //$NON-NLS-1$

	public static final COSName DK_ca = COSName.constant("ca"); //$NON-NLS-1$

	public static final COSName DK_D = COSName.constant("D"); //$NON-NLS-1$

	public static final COSName DK_FL = COSName.constant("FL"); //$NON-NLS-1$

	public static final COSName DK_Font = COSName.constant("Font"); //$NON-NLS-1$

	public static final COSName DK_HT = COSName.constant("HT"); //$NON-NLS-1$

	public static final COSName DK_LC = COSName.constant("LC"); //$NON-NLS-1$

	public static final COSName DK_LJ = COSName.constant("LJ"); //$NON-NLS-1$

	public static final COSName DK_LW = COSName.constant("LW"); //$NON-NLS-1$

	public static final COSName DK_ML = COSName.constant("ML"); //$NON-NLS-1$

	/**
	 * Overprint for stroking; the lowercase op is the nonstroking counterpart, and OPM selects the
	 * overprint mode.
	 */
	public static final COSName DK_OP = COSName.constant("OP"); //$NON-NLS-1$

	public static final COSName DK_op = COSName.constant("op"); //$NON-NLS-1$

	public static final COSName DK_OPM = COSName.constant("OPM"); //$NON-NLS-1$

	public static final COSName DK_RI = COSName.constant("RI"); //$NON-NLS-1$

	public static final COSName DK_SA = COSName.constant("SA"); //$NON-NLS-1$

	public static final COSName DK_SM = COSName.constant("SM"); //$NON-NLS-1$

	public static final COSName DK_SMask = COSName.constant("SMask"); //$NON-NLS-1$

	public static final COSName DK_TK = COSName.constant("TK"); //$NON-NLS-1$

	/**
	 * TR and TR2 both set the transfer function; TR2 may also hold the name Default. BG/BG2 and
	 * UCR/UCR2 below pair up the same way.
	 */
	public static final COSName DK_TR = COSName.constant("TR"); //$NON-NLS-1$

	public static final COSName DK_TR2 = COSName.constant("TR2"); //$NON-NLS-1$

	public static final COSName DK_UCR = COSName.constant("UCR"); //$NON-NLS-1$

	public static final COSName DK_UCR2 = COSName.constant("UCR2"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDExtGState>(PDExtGState.class, PDExtGState::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDExtGState(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_ExtGState;
	}
}
