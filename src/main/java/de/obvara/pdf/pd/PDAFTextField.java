package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A text field.
 */
public class PDAFTextField extends PDAcroFormField {

	public static final COSBasedObject.MetaClass META = new FormNodeMetaClass(PDAFTextField.class, PDAFTextField::new);

	protected PDAFTextField(COSObject object) {
		super(object);
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// Set after the super call, so this /FT is the one written last.
		cosSetField(DK_FT, CN_FT_Tx);
	}

	/**
	 * Whether the text is split into equally spaced combs (needs /MaxLen).
	 */
	public boolean isComb() {
		// The flag is read with inheritance from ancestor fields.
		return getFieldFlags().isComb();
	}

	public boolean isPassword() {
		return getFieldFlags().isPassword();
	}

	public boolean isFileSelect() {
		return getFieldFlags().isFileSelect();
	}

	/**
	 * The rich text value (/RV), or null.
	 */
	public String getRichTextValue() {
		return getFieldString(COSName.constant("RV"), null); //$NON-NLS-1$
	}
}
