/*
 * Keeps the added elements in one list and locks the container on every access, so threads may add
 * while others read; children returns a new array of the elements at that moment.
 */
package de.obvara.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard {@link ILayoutContainer}: a list of elements.
 */
public class LayoutContainer implements ILayoutContainer {

	private final List<Object> elements = new ArrayList<>();

	public LayoutContainer() {
		super();
	}

	@Override
	public synchronized void add(Object element) {
		elements.add(element);
	}

	@Override
	public synchronized Object[] children() {
		return elements.toArray();
	}

	@Override
	public synchronized int size() {
		return elements.size();
	}
}
