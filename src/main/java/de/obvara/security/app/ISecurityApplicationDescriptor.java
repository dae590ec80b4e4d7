package de.obvara.security.app;

import de.obvara.security.device.IDeviceProvider;

/**
 * Declares a kind of {@link ISecurityApplication} a device provider offers, with
 * the policy an application of that kind must satisfy.
 */
public interface ISecurityApplicationDescriptor<T extends ISecurityApplication> {

	/**
	 * With a null policy the factory skips validating new applications.
	 */
	public CommonSecurityApplicationPolicy<T> getPolicy();

	public IDeviceProvider<?> getProvider();

	public Class<T> getType();

}
