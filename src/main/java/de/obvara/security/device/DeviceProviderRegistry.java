package de.obvara.security.device;

import de.obvara.security.device.common.CompositeDeviceProvider;

/**
 * A global registry that keeps track of all available {@link IDeviceProvider}
 * instances.
 */
public class DeviceProviderRegistry {

	private static IDeviceProviderRegistry ACTIVE;

	/**
	 * Created lazily on first access; the default is an empty composite provider, so this never
	 * returns null unless set(null) was called.
	 */
	public synchronized static IDeviceProviderRegistry get() {
		if (ACTIVE == null) {
			ACTIVE = new CompositeDeviceProvider("deviceProviderRegistry");
		}
		return ACTIVE;
	}

	/**
	 * Replaces the active registry for all later callers; passing null makes the next get() create
	 * a fresh default.
	 */
	public synchronized static void set(IDeviceProviderRegistry newRegistry) {
		ACTIVE = newRegistry;
	}

}
