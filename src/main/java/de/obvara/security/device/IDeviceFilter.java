package de.obvara.security.device;

/**
 * Selects {@link IDevice}s, e.g. when listing a provider's devices.
 */
public interface IDeviceFilter {

	/**
	 * Returns true to keep the device in the listing.
	 */
	public boolean accept(IDevice item);

}
