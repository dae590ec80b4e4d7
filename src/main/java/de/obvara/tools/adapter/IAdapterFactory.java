package de.obvara.tools.adapter;

/**
 * Provides adapters for objects of a base type from outside of them (registered in the
 * {@link AdapterOutlet}).
 * 
 * @param <S>
 *            the base type of the objects adapted
 */
public interface IAdapterFactory<S> {

	/**
	 * @return an object of the type standing for the adaptable, or null
	 */
	public <T> T getAdapter(S adaptable, Class<T> type);

	/**
	 * Null means the factory is asked for objects of every class.
	 */
	public Class<S> getBaseType();

}
