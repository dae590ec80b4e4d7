package de.obvara.tools.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates those elements of a source iterator that {@link #accept(Object)} takes.
 */
public abstract class FilterIterator<T> implements Iterator<T> {

	private final Iterator<? extends T> source;

	private T next;

	private boolean hasNext;

	public FilterIterator(Iterator<? extends T> source) {
		this.source = source;
	}

	/** <code>true</code> if <code>object</code> is passed on. */
	protected abstract boolean accept(T object);

	@Override
	public boolean hasNext() {
		// Looks ahead until one accepted element is buffered; repeated hasNext calls then consume
		// nothing more from the source.
		while (!hasNext && source.hasNext()) {
			T candidate = source.next();
			if (accept(candidate)) {
				next = candidate;
				hasNext = true;
			}
		}
		return hasNext;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// Clears the buffer so the next hasNext fetches anew.
		hasNext = false;
		T result = next;
		next = null;
		return result;
	}
}
