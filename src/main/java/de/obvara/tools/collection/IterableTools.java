package de.obvara.tools.collection;

import java.util.Collections;
import java.util.Iterator;

/**
 * Static helpers to use iterators in for-each loops.
 */
public class IterableTools {

	private IterableTools() {
	}

	/** A one-shot {@link Iterable} over <code>iterator</code> (empty for null). */
	public static <T> Iterable<T> in(Iterator<T> iterator) {
		if (iterator == null) {
			return Collections.emptyList();
		}
		// Each iterator() call returns the same iterator, so only one loop sees the elements.
		return () -> iterator;
	}
}
