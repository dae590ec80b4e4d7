package de.obvara.tools.collection;

import java.util.Iterator;

/**
 * Skips the null elements of a source iterator.
 */
public class NullFilterIterator<T> extends FilterIterator<T> {

	public NullFilterIterator(Iterator<? extends T> source) {
		super(source);
	}

	@Override
	protected boolean accept(T object) {
		// Nulls are skipped, so next never returns null.
		return object != null;
	}
}
