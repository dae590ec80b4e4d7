/*
 * Enumerates one object exactly once, even when it is null; a second nextElement throws
 * NoSuchElementException.
 */
package de.obvara.tools.collection;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An {@link Enumeration} of exactly one element.
 */
public class SingleObjectEnumeration<T> implements Enumeration<T> {

	private final T object;

	/**
	 * Set by the first nextElement and never reset.
	 */
	private boolean done;

	public SingleObjectEnumeration(T object) {
		this.object = object;
	}

	@Override
	public boolean hasMoreElements() {
		return !done;
	}

	@Override
	public T nextElement() {
		if (done) {
			throw new NoSuchElementException();
		}
		done = true;
		return object;
	}
}
