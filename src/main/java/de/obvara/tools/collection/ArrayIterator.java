/*
 * Walks an array from its first to its last element, one element for each call of next.
 */
package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the elements of an array.
 */
public class ArrayIterator<T> implements Iterator<T> {

	private final T[] array;

	private int index;

	public ArrayIterator(T[] array) {
		this.array = array;
	}

	@Override
	public boolean hasNext() {
		// A null array counts as empty.
		return array != null && index < array.length;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return array[index++];
	}
}
