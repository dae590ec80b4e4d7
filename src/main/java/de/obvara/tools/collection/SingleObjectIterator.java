package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over exactly one element (none if it is null).
 */
public class SingleObjectIterator<T> implements Iterator<T> {

	private final T object;

	private boolean done;

	public SingleObjectIterator(T object) {
		this.object = object;
		// A null object counts as already returned, so the iterator is empty.
		this.done = object == null;
	}

	@Override
	public boolean hasNext() {
		return !done;
	}

	@Override
	public T next() {
		if (done) {
			throw new NoSuchElementException();
		}
		done = true;
		return object;
	}
}
