/*
 * Records which FieldList nodes are expanded as qualified field names, so the expansion survives a
 * rebuilt tree; restoring resolves those names again.
 */
package com.rentatix.instrument.fieldlist;

import de.obvara.pdf.pd.PDAcroFormField;

import java.util.ArrayList;
import java.util.List;

/**
 * A state model for the {@link FieldList}.
 * 
 */
public class FieldListState {
	private String[] expandedNames;

	public String[] getExpandedNames() {
		return expandedNames;
	}

	public void setExpandedNames(String[] expandedNames) {
		this.expandedNames = expandedNames;
	}

	/**
	 * Elements that are not fields are dropped; an empty input gives an empty array, not null.
	 */
	public void setExpandedElements(Object[] expandedElements) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < expandedElements.length; i++) {
			Object next = expandedElements[i];
			if (next instanceof PDAcroFormField) {
				names.add(((PDAcroFormField) next).getQualifiedName());
			}
		}
		setExpandedNames(names.toArray(new String[names.size()]));
	}

}
