package de.obvara.tools.valueholder;

/**
 * Holds one value that can be read and replaced.
 */
public interface IValueHolder<T> {

	/**
	 * The current value, which may be null.
	 */
	T get();

	/** Replaces the value; returns the previous one. */
	T set(T value);
}
