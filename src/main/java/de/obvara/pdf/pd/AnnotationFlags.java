/*
 * Reads and sets the flags held in /F of an annotation. getValue is not overridden here, so the
 * value comes from the base class as set up with PDAnnotation.DK_F, with no inheritable lookup of
 * its own.
 */
package de.obvara.pdf.pd;

/**
 * The annotation flags (/F).
 */
public class AnnotationFlags extends BitFlags {

	/**
	 * The masks are in PDF's bit order counted from 1: Bit_Invisible 1 is bit 1, and Bit_Print 1
	 * << 2 = 4 is bit 3.
	 */
	public static final int Bit_Invisible = 1;

	public static final int Bit_Hidden = 1 << 1;

	public static final int Bit_Print = 1 << 2;

	public static final int Bit_NoZoom = 1 << 3;

	public static final int Bit_NoRotate = 1 << 4;

	public static final int Bit_NoView = 1 << 5;

	public static final int Bit_ReadOnly = 1 << 6;

	public static final int Bit_Locked = 1 << 7;

	public static final int Bit_ToggleNoView = 1 << 8;

	public static final int Bit_LockedContents = 1 << 9;

	public AnnotationFlags(PDAnnotation annotation) {
		super(annotation, PDAnnotation.DK_F);
	}

	public boolean isHidden() {
		return isSetAnd(Bit_Hidden);
	}

	public boolean isInvisible() {
		return isSetAnd(Bit_Invisible);
	}

	public boolean isLocked() {
		return isSetAnd(Bit_Locked);
	}

	public boolean isNoRotate() {
		return isSetAnd(Bit_NoRotate);
	}

	public boolean isNoView() {
		return isSetAnd(Bit_NoView);
	}

	public boolean isNoZoom() {
		return isSetAnd(Bit_NoZoom);
	}

	public boolean isPrint() {
		return isSetAnd(Bit_Print);
	}

	public boolean isReadOnly() {
		return isSetAnd(Bit_ReadOnly);
	}

	/**
	 * Each setter passes its one mask and the wanted state to set.
	 */
	public void setHidden(boolean value) {
		set(Bit_Hidden, value);
	}

	public void setNoView(boolean value) {
		set(Bit_NoView, value);
	}

	public void setPrint(boolean value) {
		set(Bit_Print, value);
	}

	public void setReadOnly(boolean value) {
		set(Bit_ReadOnly, value);
	}
}
