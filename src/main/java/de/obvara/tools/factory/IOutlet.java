package de.obvara.tools.factory;

import java.util.Collection;

import de.obvara.tools.event.INotificationSupport;

/**
 * The registry of the factories, looked up by id or by the type they create. Sends an
 * {@link de.obvara.tools.event.AttributeChangedEvent} "factories" when a factory is registered
 * or unregistered.
 */
@SuppressWarnings("rawtypes")
public interface IOutlet extends INotificationSupport {

	/**
	 * @return all registered factories creating objects of the type
	 */
	public IFactory[] lookupFactories(Class resultType);

	/**
	 * @return the factory of the id or null
	 */
	public IFactory lookupFactory(String id);

	/**
	 * @return the first factory creating objects of the type that has all the tags, or null
	 */
	public IFactory lookupFactoryFor(Class resultType, Collection tags);

	/**
	 * In Outlet a factory replaces any registered under the same id, and the event carries the old
	 * one.
	 */
	public void registerFactory(IFactory factory);

	/**
	 * In Outlet the factory is removed only while its id still maps to this exact instance.
	 */
	public void unregisterFactory(IFactory factory);

}
