package com.rentatix.document.pdf;

import de.obvara.pdf.design.widget.IFieldReference;

import java.util.List;

/**
 * A set of form fields to choose from, each given by a reference.
 */
public interface IFieldSet {

	/**
	 * The reference to the field with the fully qualified name, or null.
	 */
	public IFieldReference getField(String fieldName);

	/**
	 * All fields of the set.
	 */
	public List<IFieldReference> getFields();

}
