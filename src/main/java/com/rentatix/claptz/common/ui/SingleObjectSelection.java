/*
 * Wraps at most one object: a null object gives an empty selection of size 0, any other object a
 * selection of size 1 with it first. Equality and hash code depend only on the wrapped object, so
 * two selections of equal objects, or two of null, are equal.
 */
package com.rentatix.claptz.common.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A selection of exactly one object (empty if the object is <code>null</code>).
 */
public class SingleObjectSelection implements ISelection {

	private final Object object;

	public SingleObjectSelection(Object object) {
		this.object = object;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SingleObjectSelection && Objects.equals(((SingleObjectSelection) obj).object, object);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List getElements() {
		// The singleton list cannot be changed; toList copies it into an ArrayList for callers
		// that need a changeable list.
		return object == null ? Collections.emptyList() : Collections.singletonList(object);
	}

	@Override
	public Object getFirstElement() {
		return object;
	}

	@Override
	public int getSize() {
		return object == null ? 0 : 1;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(object);
	}

	@Override
	public boolean isEmpty() {
		return object == null;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List toList() {
		return new ArrayList<>(getElements());
	}

	@Override
	public String toString() {
		return "SingleObjectSelection[" + object + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
