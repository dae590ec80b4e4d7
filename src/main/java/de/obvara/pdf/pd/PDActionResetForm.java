package de.obvara.pdf.pd;

import java.util.List;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The action /ResetForm: the fields named (or all others with the exclude flag) get their
 * default values.
 */
public class PDActionResetForm extends PDAction {

	public static final COSName CN_ActionType_ResetForm = COSName.constant("ResetForm"); //$NON-NLS-1$

	public static final COSName DK_Fields = COSName.constant("Fields"); //$NON-NLS-1$

	public static final COSName DK_Flags = COSName.constant("Flags"); //$NON-NLS-1$

	/**
	 * Mask for the first /Flags bit (value 1). When set, the named fields are left alone and all
	 * others are reset.
	 */
	public static final int Bit_Exclude = 1;

	public static final COSBasedObject.MetaClass META = new ActionMetaClass(PDActionResetForm.class, PDActionResetForm::new);

	protected PDActionResetForm(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		return CN_ActionType_ResetForm;
	}

	/**
	 * The qualified names of the fields, or null for all fields.
	 */
	public List<String> getFields() {
		// Shares the /Fields parsing with SubmitForm. A missing /Fields gives null, meaning every
		// field.
		return PDActionSubmitForm.fieldNames(this, cosGetField(DK_Fields));
	}

	/**
	 * Whether the fields named are excluded instead of included.
	 */
	public boolean isExclude() {
		// A missing /Flags counts as 0, that is, the named fields are included.
		return (getFieldInt(DK_Flags, 0) & Bit_Exclude) != 0;
	}
}
