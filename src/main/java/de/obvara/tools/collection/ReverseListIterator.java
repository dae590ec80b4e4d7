/*
 * Walks a list backward by starting a ListIterator at the list's size and stepping with previous;
 * for [1, 2, 3] it yields 3, 2, 1.
 */
package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Iterates a list from its end to its start.
 */
public class ReverseListIterator<T> implements Iterator<T> {

	private final ListIterator<T> iterator;

	public ReverseListIterator(List<T> list) {
		this.iterator = list.listIterator(list.size());
	}

	@Override
	public boolean hasNext() {
		return iterator.hasPrevious();
	}

	@Override
	public T next() {
		return iterator.previous();
	}

	@Override
	public void remove() {
		iterator.remove();
	}
}
