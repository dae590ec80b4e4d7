/*
 * An ISelection that reports no elements at all: size 0, null as first element, and empty lists
 * from both getElements and toList.
 */
package com.rentatix.claptz.common.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A selection holding no object.
 */
public class EmptySelection implements ISelection {

	public EmptySelection() {
		super();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List getElements() {
		return Collections.emptyList();
	}

	@Override
	public Object getFirstElement() {
		return null;
	}

	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List toList() {
		// Each call returns a new ArrayList that the caller may change, while getElements returns
		// the shared empty list, which cannot be changed.
		return new ArrayList<>();
	}

	@Override
	public String toString() {
		return "EmptySelection"; //$NON-NLS-1$
	}

}
