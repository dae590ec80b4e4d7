package de.obvara.tools.valueholder;

/**
 * A plain {@link IValueHolder}, e.g. to get a result out of an inner class.
 */
public class ObjectHolder<T> implements IValueHolder<T> {

	/**
	 * Not synchronized; sharing between threads needs outside locking.
	 */
	private T value;

	public ObjectHolder() {
	}

	public ObjectHolder(T value) {
		this.value = value;
	}

	@Override
	public T get() {
		return value;
	}

	@Override
	public T set(T value) {
		T previous = this.value;
		this.value = value;
		return previous;
	}

	@Override
	public String toString() {
		// A null value prints as "null".
		return String.valueOf(value);
	}
}
