/*
 * Exposes the terminal fields of a PDF document's AcroForm as field references. A null document or
 * a document without a form gives an empty list from getFields; getField returns null in those
 * cases and for a null or unknown name. Each call builds new references, so results are not
 * cached.
 */
package com.rentatix.document.pdf;

import de.obvara.pdf.design.widget.ExistingFieldReference;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The terminal form fields of a PDF document as an {@link IFieldSet}; a document without a form
 * has no fields.
 */
public class DocumentFieldSet implements IFieldSet {

	private final PDDocument document;

	public DocumentFieldSet(PDDocument document) {
		this.document = document;
	}

	public PDDocument getDocument() {
		return document;
	}

	public IFieldReference getField(String fieldName) {
		if (fieldName == null || document == null) {
			return null;
		}
		PDAcroForm form = document.getAcroForm();
		if (form == null) {
			return null;
		}
		PDAcroFormField field = form.getField(fieldName);
		// A found field is wrapped in a new reference with a null second argument, the same as in
		// getFields.
		return field == null ? null : new ExistingFieldReference(field, null);
	}

	public List<IFieldReference> getFields() {
		PDAcroForm form = document == null ? null : document.getAcroForm();
		if (form == null) {
			return Collections.emptyList();
		}
		List<IFieldReference> result = new ArrayList<IFieldReference>();
		// Only the fields returned by collectLeafFields are listed; fields that merely group
		// children are not included.
		for (PDAcroFormField field : form.collectLeafFields()) {
			result.add(new ExistingFieldReference(field, null));
		}
		return result;
	}
}
