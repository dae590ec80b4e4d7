/*
 * Resolves a timestamp-capable device from a loose argument and asks it for an ITimestampCreator
 * application. createTimestampDevice accepts a ready device, an IArgs instance spec, or any value
 * convertible to a device id. Ids are matched against the devices of those registered providers
 * whose security application descriptors include the ITimestampCreator type. getDeviceProviders
 * filters the registry, getDevices gathers the devices of those providers, and lookupDevice
 * searches that list anew on every call.
 */
package de.obvara.security.device.timestamp.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimestampTools {

	/**
	 * Returns null when no device is resolved; otherwise the device creates the application for
	 * the ITimestampCreator type name with empty arguments, and the result is cast to
	 * ITimestampCreator.
	 */
	public static ITimestampCreator createTimestampCreator(Object args)
			throws ObjectCreationException {
		IDevice device = createTimestampDevice(args);
		if (device == null) {
			return null;
		}
		return (ITimestampCreator) device.createApplication(
				ITimestampCreator.class.getName(), Args.create());
	}

	public static IDevice createTimestampDevice(Object args)
			throws ObjectCreationException {
		if (args == null) {
			return null;
		}
		if (args instanceof IDevice) {
			return (IDevice) args;
		}
		if (args instanceof IArgs) {
			IArgs a = (IArgs) args;
			return (IDevice) InstanceSpec.createFromArgs(IDevice.class, a)
					.createInstance();
		}
		// try conversion
		try {
			// Any other type is turned into its string form and used as a device id; a failed
			// conversion becomes an ObjectCreationException, while an id that matches no device
			// yields null.
			return lookupDevice((String) ConverterRegistry.get().convert(args,
					String.class));
		} catch (ConversionException e) {
			throw new ObjectCreationException(e);
		}
	}

	public static List<IDeviceProvider<?>> getDeviceProviders() {
		List<IDeviceProvider<?>> result = new ArrayList();
		for (IDeviceProvider<?> provider : DeviceProviderRegistry.get()
				.getDeviceProviders()) {
			for (Iterator<?> is = provider.listSecurityApplicationDescriptors(); is
					.hasNext();) {
				ISecurityApplicationDescriptor desc = (ISecurityApplicationDescriptor) is
						.next();
				if (desc.getType() == ITimestampCreator.class) {
					result.add(provider);
					// Stops at the first matching descriptor so that a provider offering several
					// timestamp descriptors is added only once.
					break;
				}
			}
		}
		return result;
	}

	public static List<IDevice> getDevices() {
		List<IDevice> result = new ArrayList();
		for (IDeviceProvider<?> provider : getDeviceProviders()) {
			ListTools.addAll(result, provider.listDevices(null));
		}
		return result;
	}

	public static IDevice<?> lookupDevice(String id) {
		if (id == null) {
			return null;
		}
		for (IDevice<?> device : getDevices()) {
			if (id.equals(device.getId())) {
				return device;
			}
		}
		return null;
	}
}
