package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A choice field (list or combo box). /Opt entries are a text or a pair [export value, display
 * text].
 */
public class PDAFChoiceField extends PDAcroFormField {

	public static final COSName DK_Opt = COSName.constant("Opt"); //$NON-NLS-1$

	public static final COSName DK_I = COSName.constant("I"); //$NON-NLS-1$

	public static final COSName DK_TI = COSName.constant("TI"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new FormNodeMetaClass(PDAFChoiceField.class, PDAFChoiceField::new);

	protected PDAFChoiceField(COSObject object) {
		super(object);
	}

	private List<String> getOptions(int pairIndex) {
		List<String> result = new ArrayList<>();
		// /Opt is looked up with inheritance; without it both option lists are empty.
		COSArray options = cosGetFieldInheritable(DK_Opt).asArray();
		if (options == null) {
			return result;
		}
		for (COSObject option : options) {
			if (option.asArray() != null) {
				COSArray pair = option.asArray();
				// A pair shorter than pairIndex + 1 falls back to its first element, so a one
				// element pair gives the same text as export value and display name.
				result.add(pair.get(pair.size() > pairIndex ? pairIndex : 0).stringValue());
			} else {
				// A plain entry serves as export value and display text alike, which keeps both
				// lists aligned index by index.
				result.add(option.stringValue());
			}
		}
		return result;
	}

	/**
	 * The export values of the options.
	 */
	public List<String> getExportValues() {
		return getOptions(0);
	}

	/**
	 * The display texts of the options.
	 */
	public List<String> getOptionNames() {
		return getOptions(1);
	}

	/**
	 * The selected values (one for a single selection).
	 */
	public List<String> getValueList() {
		List<String> result = new ArrayList<>();
		COSObject value = cosGetValue();
		// An array gives each element, a string or name one value, and any other or absent value
		// an empty list.
		if (value.asArray() != null) {
			for (COSObject element : value.asArray()) {
				result.add(element.stringValue());
			}
		} else if (value.asString() != null || value.asName() != null) {
			result.add(value.stringValue());
		}
		return result;
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		cosSetField(DK_FT, CN_FT_Ch);
	}

	public boolean isCombo() {
		return getFieldFlags().isCombo();
	}

	public boolean isEdit() {
		return getFieldFlags().isEdit();
	}

	public boolean isMultiSelect() {
		return getFieldFlags().isMultiSelect();
	}
}
