package de.obvara.tools.adapter;

/**
 * An object that can provide views of itself (adapters) of other types.
 */
public interface IAdapterSupport {

	/**
	 * @return an object of the type standing for this one, or null
	 */
	public <T> T getAdapter(Class<T> type);

}
