package de.obvara.nativec.api;

/**
 * An {@link IValueHolder} that keeps its value in a field.
 */
public class ObjectValueHolder<T> implements IValueHolder<T> {

	/**
	 * Any value, null included; it is kept as given.
	 */
	private T value;

	public ObjectValueHolder(T value) {
		super();
		this.value = value;
	}

	@Override
	public T get() {
		return value;
	}

	@Override
	public void set(T value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

}
