package de.obvara.tools.collection;

import java.util.Iterator;

/**
 * Iterates the elements of a source iterator converted by {@link #createTargetObject(Object)}.
 */
public abstract class ConversionIterator<S, T> implements Iterator<T> {

	private final Iterator<? extends S> source;

	public ConversionIterator(Iterator<? extends S> source) {
		this.source = source;
	}

	/** The element standing for <code>sourceObject</code>. */
	protected abstract T createTargetObject(S sourceObject);

	@Override
	public boolean hasNext() {
		return source.hasNext();
	}

	@Override
	public T next() {
		// Converts lazily: each source element is converted once, when it is returned.
		return createTargetObject(source.next());
	}

	@Override
	public void remove() {
		// Removal goes straight to the source iterator.
		source.remove();
	}
}
