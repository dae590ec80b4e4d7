package de.obvara.nativec.api;

/**
 * A mutable reference to one value: the Java side of a C "out" or "in/out" parameter.
 */
public interface IValueHolder<T> {

	/**
	 * The current value; may be null.
	 */
	public T get();

	public void set(T value);

}
