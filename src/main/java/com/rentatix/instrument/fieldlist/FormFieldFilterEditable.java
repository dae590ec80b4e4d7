/*
 * Accepts a field when at least one of its leaf fields passes the field-flag check and has an
 * annotation that passes the annotation-flag check. Fields with no leaves, or whose passing leaves
 * have no passing annotations, are rejected.
 */
package com.rentatix.instrument.fieldlist;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;

import java.util.Iterator;
import java.util.List;

/**
 * A formfield filter accepting editable fields.
 * 
 */
public class FormFieldFilterEditable implements IFormFieldFilter {
	protected static int TEST_ANNOTATION_FLAGS = 355;

	protected static int TEST_FIELD_FLAGS = 1;

	public boolean accept(PDAcroFormField field) {
		List<PDAcroFormField> fields = (List<PDAcroFormField>) (List) field.collectLeafFields();
		for (Iterator<PDAcroFormField> iFields = fields.iterator(); iFields
				.hasNext();) {
			PDAcroFormField nextField = iFields.next();
			// A leaf that fails the check is skipped without looking at its annotations, and the
			// search goes on with the next leaf.
			if (!check(nextField)) { // read only?
				continue;
			}
			List<PDAnnotation> annotations = (List<PDAnnotation>) (List) nextField.getAnnotations();
			for (Iterator<PDAnnotation> iAnnotations = annotations.iterator(); iAnnotations
					.hasNext();) {
				PDAnnotation nextAnnotation = iAnnotations.next();
				if (check(nextAnnotation)) { // found at least one to show?
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Both check methods negate isSetOr applied to their flag mask, TEST_FIELD_FLAGS for fields
	 * and TEST_ANNOTATION_FLAGS for annotations.
	 */
	protected boolean check(PDAcroFormField field) {
		return !field.getFieldFlags().isSetOr(TEST_FIELD_FLAGS);
	}

	protected boolean check(PDAnnotation annotation) {
		return !annotation.getFlags().isSetOr(TEST_ANNOTATION_FLAGS);
	}
}
