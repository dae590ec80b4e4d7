package de.obvara.security.device;

import de.obvara.tools.event.INotificationSupport;

/**
 * A registry that keeps track of all available {@link IDeviceProvider}
 * instances.
 */
public interface IDeviceProviderRegistry extends INotificationSupport {

	/**
	 * The snapshot of providers searched, in order, when resolving a provider by class.
	 */
	public IDeviceProvider[] getDeviceProviders();

	/**
	 * Returns null when no provider has this id; callers then try the id as a class name.
	 */
	public IDeviceProvider lookupDeviceProvider(String id);

	/**
	 * Register a provider with the registry.
	 */
	public void registerDeviceProvider(IDeviceProvider provider);

	/**
	 * Remove a provider from the registry.
	 */
	public void unregisterDeviceProvider(IDeviceProvider provider);
}
