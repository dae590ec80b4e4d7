package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The interactive form (/AcroForm): the field tree and form wide defaults.
 */
public class PDAcroForm extends PDAcroFormNode {

	public static final COSName DK_Fields = COSName.constant("Fields"); //$NON-NLS-1$

	public static final COSName DK_NeedAppearances = COSName.constant("NeedAppearances"); //$NON-NLS-1$

	public static final COSName DK_SigFlags = COSName.constant("SigFlags"); //$NON-NLS-1$

	public static final COSName DK_DR = COSName.constant("DR"); //$NON-NLS-1$

	/**
	 * Any dictionary is taken as the form; other objects give null rather than a form.
	 */
	public static final COSBasedObject.MetaClass META = new FormNodeMetaClass(PDAcroForm.class, PDAcroForm::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDAcroForm(COSObject object) {
		super(object);
	}

	/**
	 * The field with the fully qualified name, or null.
	 */
	public PDAcroFormField getField(String qualifiedName) {
		// The field search below calls equals on the name, so it needs a non-null one.
		if (qualifiedName == null) {
			return null;
		}
		// Top level fields are searched in order and the first match wins.
		for (PDAcroFormField field : getFields()) {
			PDAcroFormField result = field.getField(qualifiedName);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * The top level fields.
	 */
	public List<PDAcroFormField> getFields() {
		List<PDAcroFormField> result = new ArrayList<>();
		for (PDObject child : getGenericChildren()) {
			// Widgets among the kids are left out; only fields count.
			if (child instanceof PDAcroFormField) {
				result.add((PDAcroFormField) child);
			}
		}
		return result;
	}

	@Override
	protected COSName getKidsKey() {
		// The form lists its kids under /Fields, where fields use /Kids.
		return DK_Fields;
	}

	/**
	 * Whether viewers have to build the field appearances.
	 */
	public boolean getNeedAppearances() {
		return getFieldBoolean(DK_NeedAppearances, false);
	}

	@Override
	public PDAcroFormNode getParent() {
		// The form is the root; getQualifiedName and getLogicalRoot end their walks here.
		return null;
	}

	/**
	 * The signature flags.
	 */
	public int getSigFlags() {
		// Absent means 0, no flags set.
		return getFieldInt(DK_SigFlags, 0);
	}

	public void setNeedAppearances(boolean value) {
		setFieldBoolean(DK_NeedAppearances, value);
	}
}
