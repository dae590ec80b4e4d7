package com.rentatix.instrument.fieldlist;

import de.obvara.pdf.pd.PDAcroFormField;

/**
 * A formfield filter accepting all fields.
 * 
 */
public class FormFieldFilterAny implements IFormFieldFilter {
	/**
	 * Accepts every field, so the tree shows the whole form.
	 */
	public boolean accept(PDAcroFormField field) {
		return true;
	}

}
