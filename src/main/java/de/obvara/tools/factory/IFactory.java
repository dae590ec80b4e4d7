package de.obvara.tools.factory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates objects from arguments. Factories are registered in the {@link Outlet} and looked up by
 * their id.
 * 
 * @param <T>
 *            the type of the objects created
 */
public interface IFactory<T> {

	/**
	 * Callers in FactoryTools always pass non-null args; CommonFactory also accepts null.
	 */
	public T createInstance(IArgs args) throws ObjectCreationException;

	/**
	 * The key under which the factory is registered; Outlet rejects a null id.
	 */
	public String getId();

	/**
	 * @return the (most specific known) type of the objects created
	 */
	public Class<T> getResultType();

}
