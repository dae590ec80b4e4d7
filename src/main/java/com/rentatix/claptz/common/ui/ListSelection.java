/*
 * Keeps its own copy of the objects in the order given, so later changes to the caller's
 * collection or array do not show here; a null argument gives an empty selection. Equality and
 * hash code follow that list, so two selections of the same objects in the same order are equal.
 */
package com.rentatix.claptz.common.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A selection of any number of objects, in the order given.
 */
public class ListSelection implements ISelection {

	private final List<Object> elements;

	public ListSelection(Collection<?> elements) {
		this.elements = elements == null ? new ArrayList<>() : new ArrayList<>(elements);
	}

	public ListSelection(Object[] elements) {
		this.elements = new ArrayList<>();
		if (elements != null) {
			Collections.addAll(this.elements, elements);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ListSelection && ((ListSelection) obj).elements.equals(elements);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List getElements() {
		// A read-only view of the internal list; toList returns a copy that can be changed.
		return Collections.unmodifiableList(elements);
	}

	@Override
	public Object getFirstElement() {
		return elements.isEmpty() ? null : elements.get(0);
	}

	@Override
	public int getSize() {
		return elements.size();
	}

	@Override
	public int hashCode() {
		return elements.hashCode();
	}

	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List toList() {
		return new ArrayList<>(elements);
	}

	@Override
	public String toString() {
		return "ListSelection" + elements; //$NON-NLS-1$
	}

}
