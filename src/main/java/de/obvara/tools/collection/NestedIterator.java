/*
 * Chains several iterators: elements come from the first inner iterator until it is spent, then
 * from the next one, in the order the outer iterator gives them.
 */
package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates the elements of several iterators one after the other.
 */
public class NestedIterator<T> implements Iterator<T> {

	private final Iterator<? extends Iterator<? extends T>> iterators;

	private Iterator<? extends T> current;

	public NestedIterator(List<? extends Iterator<? extends T>> iterators) {
		this.iterators = iterators.iterator();
	}

	public NestedIterator(Iterator<? extends Iterator<? extends T>> iterators) {
		this.iterators = iterators;
	}

	@Override
	public boolean hasNext() {
		// Skips spent and empty inner iterators; for [a], [], [b] it moves past the empty one to
		// [b] after returning a.
		while ((current == null || !current.hasNext()) && iterators.hasNext()) {
			current = iterators.next();
		}
		return current != null && current.hasNext();
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return current.next();
	}
}
