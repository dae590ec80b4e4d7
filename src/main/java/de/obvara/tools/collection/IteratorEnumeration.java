/*
 * Adapts an iterator to the older Enumeration interface by forwarding each call; its exceptions,
 * such as NoSuchElementException at the end, pass through unchanged.
 */
package de.obvara.tools.collection;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An {@link Enumeration} over an iterator.
 */
public class IteratorEnumeration<T> implements Enumeration<T> {

	private final Iterator<? extends T> iterator;

	public IteratorEnumeration(Iterator<? extends T> iterator) {
		this.iterator = iterator;
	}

	@Override
	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	@Override
	public T nextElement() {
		return iterator.next();
	}
}
