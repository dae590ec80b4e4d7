package de.obvara.security.device;

/**
 * An object that belongs to an {@link IDevice}.
 */
public interface IDeviceSupport {

	/**
	 * The device this object belongs to.
	 */
	public IDevice getDevice();

}
