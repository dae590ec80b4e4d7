package com.rentatix.instrument.fieldlist;

import de.obvara.pdf.pd.PDAcroFormField;

/**
 * Decides whether a form field is accepted.
 */
public interface IFormFieldFilter {
	/**
	 * Returns true to keep the given field; the shown code puts no further rule on the result.
	 */
	boolean accept(PDAcroFormField formField);
}
