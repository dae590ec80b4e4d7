/*
 * Reads and sets the flags of an AcroForm field as bits of one integer. getValue reads /Ff through
 * the node's inheritable lookup and gives 0 when no number is found. Each query tests one mask
 * with isSetAnd.
 */
package de.obvara.pdf.pd;

/**
 * The field flags (/Ff, inheritable).
 */
public class AcroFormFieldFlags extends BitFlags {

	/**
	 * The masks follow PDF's bit positions counted from 1: Bit_ReadOnly 1 is bit 1, and
	 * Bit_Multiline 1 << 12 = 4096 is bit 13.
	 */
	public static final int Bit_ReadOnly = 1;

	public static final int Bit_Required = 1 << 1;

	public static final int Bit_NoExport = 1 << 2;

	public static final int Bit_Multiline = 1 << 12;

	public static final int Bit_Password = 1 << 13;

	public static final int Bit_NoToggleToOff = 1 << 14;

	/**
	 * 1 << 15 = 32768, which is bit 16.
	 */
	public static final int Bit_Radio = 1 << 15;

	public static final int Bit_Pushbutton = 1 << 16;

	public static final int Bit_Combo = 1 << 17;

	public static final int Bit_Edit = 1 << 18;

	public static final int Bit_Sort = 1 << 19;

	public static final int Bit_FileSelect = 1 << 20;

	public static final int Bit_MultiSelect = 1 << 21;

	public static final int Bit_DoNotSpellCheck = 1 << 22;

	public static final int Bit_DoNotScroll = 1 << 23;

	public static final int Bit_Comb = 1 << 24;

	public static final int Bit_RadiosInUnison = 1 << 25;

	public static final int Bit_CommitOnSelChange = 1 << 26;

	/**
	 * Kept so getValue can ask the node itself for the inheritable /Ff entry.
	 */
	private final PDAcroFormNode field;

	public AcroFormFieldFlags(PDAcroFormNode field) {
		super(field, PDAcroFormField.DK_Ff);
		this.field = field;
	}

	@Override
	public int getValue() {
		// When asNumber gives null, 0 is used, so no bit is set.
		de.obvara.pdf.cos.COSNumber number = field.cosGetFieldInheritable(PDAcroFormField.DK_Ff).asNumber();
		return number == null ? 0 : number.intValue();
	}

	public boolean isCombo() {
		return isSetAnd(Bit_Combo);
	}

	public boolean isComb() {
		return isSetAnd(Bit_Comb);
	}

	public boolean isCommitOnSelChange() {
		return isSetAnd(Bit_CommitOnSelChange);
	}

	public boolean isDoNotScroll() {
		return isSetAnd(Bit_DoNotScroll);
	}

	public boolean isEdit() {
		return isSetAnd(Bit_Edit);
	}

	public boolean isFileSelect() {
		return isSetAnd(Bit_FileSelect);
	}

	public boolean isMultiline() {
		return isSetAnd(Bit_Multiline);
	}

	public boolean isMultiSelect() {
		return isSetAnd(Bit_MultiSelect);
	}

	/**
	 * Tests Bit_NoToggleToOff; the method is named without the "To".
	 */
	public boolean isNoToggleOff() {
		return isSetAnd(Bit_NoToggleToOff);
	}

	public boolean isPassword() {
		return isSetAnd(Bit_Password);
	}

	public boolean isPushbutton() {
		return isSetAnd(Bit_Pushbutton);
	}

	public boolean isRadio() {
		return isSetAnd(Bit_Radio);
	}

	public boolean isReadOnly() {
		return isSetAnd(Bit_ReadOnly);
	}

	public boolean isRequired() {
		return isSetAnd(Bit_Required);
	}

	/**
	 * Each setter passes its one mask and the wanted state to set.
	 */
	public void setDoNotScroll(boolean value) {
		set(Bit_DoNotScroll, value);
	}

	public void setEdit(boolean value) {
		set(Bit_Edit, value);
	}

	public void setFileSelect(boolean value) {
		set(Bit_FileSelect, value);
	}

	public void setMultiline(boolean value) {
		set(Bit_Multiline, value);
	}

	public void setPassword(boolean value) {
		set(Bit_Password, value);
	}

	public void setReadOnly(boolean value) {
		set(Bit_ReadOnly, value);
	}
}
