package de.obvara.security.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.reflect.InvocableMethod;

import java.util.Iterator;

/**
 * An {@link IDeviceProvider} is responsible for creating and destroying
 * {@link IDevice} instances.
 * 
 * @see IDevice
 */
public interface IDeviceProvider<T extends IDevice>
		extends IAttributeSupport, INotificationSupport, INoticesSupport {

	/**
	 * The collection of {@link IDevice}s managed by this provider.
	 */
	static public final String ATTR_DEVICES = "devices";

	/**
	 * Identifier used by the registry in lookupDeviceProvider.
	 */
	String getId();

	/**
	 * List the stored devices with optional access rights filter.
	 * 
	 * @param deviceFilter
	 *            Filter the devices to match some access rights. If null, no
	 *            filter will be applied.
	 * 
	 * @return An iterator on the managed device instances.
	 */
	@InvocableMethod
	public Iterator<T> listDevices(IDeviceFilter deviceFilter);

	/**
	 * Get a list of all supported SecurityApplicationDescriptors.
	 * <p>
	 * This function returns a list of SecurityApplicationDecriptors. Each
	 * entry is able to create instances of a given securityApplicationType.
	 * <p>
	 * The returned list of SecurityApplicationDecriptors is private to this
	 * device peer implementation, so callers are not allowed to change this
	 * list in any way. Calling remove() on the iterator leads to
	 * UnsupportedOperationException.
	 * 
	 * @return List of SecurityApplicationDecriptors
	 */
	public Iterator<ISecurityApplicationDescriptor> listSecurityApplicationDescriptors();

}
