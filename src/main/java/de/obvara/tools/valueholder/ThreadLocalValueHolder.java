package de.obvara.tools.valueholder;

/**
 * An {@link IValueHolder} with one value per thread.
 */
public class ThreadLocalValueHolder<T> implements IValueHolder<T> {

	private final ThreadLocal<T> value = new ThreadLocal<>();

	public ThreadLocalValueHolder() {
	}

	@Override
	public T get() {
		return value.get();
	}

	/** Sets the value of the current thread; null removes it. */
	@Override
	public T set(T newValue) {
		T previous = value.get();
		if (newValue == null) {
			// Removing rather than storing null frees this thread's entry; get() returns null
			// either way.
			value.remove();
		} else {
			value.set(newValue);
		}
		return previous;
	}
}
