package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSObject;

/**
 * A button field: push button, check box or radio button group.
 */
public class PDAFButtonField extends PDAcroFormField {

	public static final COSBasedObject.MetaClass META = new FormNodeMetaClass(PDAFButtonField.class, PDAFButtonField::new);

	protected PDAFButtonField(COSObject object) {
		super(object);
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// Set after the super call, so this /FT is the one written last.
		cosSetField(DK_FT, CN_FT_Btn);
	}

	/**
	 * Whether this is a check box (neither radio nor push button).
	 */
	public boolean isCheckbox() {
		// Only the absence of both flags makes a check box; both flags are read with inheritance.
		return !isRadio() && !isPushbutton();
	}

	public boolean isPushbutton() {
		return getFieldFlags().isPushbutton();
	}

	public boolean isRadio() {
		return getFieldFlags().isRadio();
	}
}
