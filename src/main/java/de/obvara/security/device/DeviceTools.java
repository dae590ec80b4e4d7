package de.obvara.security.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;

import java.util.Iterator;

/**
 * A provider access for managed environments
 */
public class DeviceTools {

	/**
	 * Assuming that the current security gateway defines a collection of device
	 * providers, try to access a named device.
	 * 
	 * @return The device or null.
	 * @throws ObjectCreationException
	 *             If the securityGateway is present but can not provide the
	 *             device.
	 */
	static public IDevice getDevice(IArgs args, String device)
			throws ObjectCreationException {
		// The provider is looked up under the device name with "Provider" appended, e.g. device
		// "device" uses args "deviceProvider" and "device".
		return DeviceTools.toDevice(args.get(device + "Provider"),
				args.get(device));
	}

	/**
	 * Assuming that the current security gateway defines a collection of device
	 * providers, try to access a named device provider.
	 */
	static public IDeviceProvider getDeviceProvider(IArgs args,
			String deviceProvider) throws ObjectCreationException {
		return DeviceTools.toDeviceProvider(args.get(deviceProvider));
	}

	/**
	 * Try to access a named {@link IPrincipal}.
	 */
	static public IPrincipal getPrincipal(IArgs args, String principal) {
		Object principalObject = args.get(principal);
		if (principalObject == null) {
			return null;
		}
		if (principalObject instanceof IPrincipal) {
			return (IPrincipal) principalObject;
		} else {
			throw new IllegalArgumentException(
					"argument '" + principal + "' not a principal");
		}
	}

	/**
	 * Returns null when no spec is given under the name. An explicit instance or factory is used
	 * as is; otherwise the application is created from the device configured in the nested args.
	 */
	static public <T extends ISecurityApplication> T getSecurityApplication(
			IArgs args, String name, Class<T> applicationType)
			throws ObjectCreationException {
		InstanceSpec<T> securityApplication = InstanceSpec.get(args, name,
				applicationType, null);
		if (securityApplication == null) {
			return null;
		}
		if (!securityApplication.isInstanceUndefined()
				|| securityApplication.getFactory() != null) {
			return securityApplication.createInstance();
		}
		SecurityApplicationFactory<T> factory = new SecurityApplicationFactory<T>();
		factory.setApplicationType(applicationType);

		// TODO argName design
		factory.setArgs(ArgTools.getArgs(args, name, null));
		return InstanceSpec.createFromFactory(applicationType, factory,
				securityApplication.getArgs()).createInstance();
	}

	/**
	 * Lookup an {@link IDevice} who is provided by a device provider.
	 * 
	 * @param provider
	 *            The device provider.
	 * @param deviceId
	 *            The device id.
	 * @return The device or null.
	 */
	static public <T extends IDevice> T lookupDevice(
			IDeviceProvider<T> provider, final String deviceId) {
		// A null id matches nothing, so lookup with a null id always yields null.
		IDeviceFilter filter = new IDeviceFilter() {
			@Override
			public boolean accept(IDevice item) {
				if (deviceId == null) {
					return false;
				} else {
					return deviceId.equals(item.getId());
				}
			}
		};
		Iterator<T> iterator = provider.listDevices(filter);
		// Only the first match is returned; duplicate ids resolve to whichever device the provider
		// lists first.
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return null;
	}

	/**
	 * Accept a devices configuration spec in the form of either an
	 * {@link IDevice} instance or this instance cascade of
	 * {@link IDeviceProvider} {@link IDevice}
	 */
	static public IDevice toDevice(Object providerSpec, Object spec)
			throws ObjectCreationException {
		// An IDevice instance wins regardless of the provider spec.
		if (spec instanceof IDevice) {
			return (IDevice) spec;
		}
		// Without a provider only a null spec is accepted; a String id then falls through to the
		// exception.
		if (providerSpec == null) {
			if (spec == null) {
				return null;
			}
		} else {
			IDeviceProvider provider = toDeviceProvider(providerSpec);
			if (spec == null) {
				// No device id given: the first listed device is taken, or null if the provider
				// has none.
				Iterator iterator = provider.listDevices(null);
				if (iterator.hasNext()) {
					return (IDevice) iterator.next();
				}
				return null;
			} else if (spec instanceof String) {
				String deviceId = (String) spec;
				return lookupDevice(provider, deviceId);
			}
		}
		throw new IllegalArgumentException("'" + spec + "' not a device");
	}

	/**
	 * Accepts null, a provider instance, a Class or a provider name; anything else throws
	 * IllegalArgumentException.
	 */
	static public IDeviceProvider toDeviceProvider(Object spec)
			throws ObjectCreationException {
		if (spec == null) {
			return null;
		}
		if (spec instanceof IDeviceProvider) {
			return (IDeviceProvider) spec;
		}
		IDeviceProviderRegistry securityGateway = DeviceProviderRegistry.get();
		if (spec instanceof Class<?>) {
			Class<?> providerSpec = (Class<?>) spec;
			// A registered provider of the requested class is reused before a new instance is
			// created.
			for (IDeviceProvider provider : securityGateway
					.getDeviceProviders()) {
				if (providerSpec.isInstance(provider)) {
					return provider;
				}
			}
			// A newly created provider is not registered, so each call that misses the registry
			// creates another instance.
			IDeviceProvider provider = (IDeviceProvider) ObjectTools
					.createObject(providerSpec, IDeviceProvider.class);
			ObjectTools.initObject(provider);
			return provider;
		}
		if (spec instanceof String) {
			String providerName = (String) spec;
			// An empty name counts as "no provider" rather than an error.
			if (StringTools.isEmpty(providerName)) {
				return null;
			}
			IDeviceProvider provider = securityGateway
					.lookupDeviceProvider(providerName);
			if (provider == null) {
				// The name is tried as a class name when no registered provider has this id.
				provider = (IDeviceProvider) ObjectTools.createObject(
						providerName, IDeviceProvider.class, null);
				ObjectTools.initObject(provider);
			}
			return provider;
		}
		throw new IllegalArgumentException(
				"'" + spec + "' not a device provider");
	}

	/**
	 * Creates a security application on the device configured in the nested args under "device".
	 */
	static class SecurityApplicationFactory<T extends ISecurityApplication>
			implements IFactory<T> {

		private Class<T> applicationType;

		private IArgs args;

		@Override
		public T createInstance(IArgs threadArgs)
				throws ObjectCreationException {
			// A "type" argument given at creation time overrides the configured application type,
			// and the override is kept for later calls.
			setApplicationType(
					ArgTools.getClass(threadArgs, "type",
							getApplicationType()));
			IDevice device = getDevice(getArgs(), "device");
			if (device == null) {
				throw new ObjectCreationException("no device");
			}
			return (T) device.createApplication(applicationType.getName(),
					threadArgs);
		}

		public Class<T> getApplicationType() {
			return applicationType;
		}

		public IArgs getArgs() {
			return args;
		}

		@Override
		public String getId() {
			return "";
		}

		public Class<T> getResultType() {
			return applicationType;
		}

		public void setApplicationType(Class<T> applicationType) {
			this.applicationType = applicationType;
		}

		public void setArgs(IArgs args) {
			this.args = args;
		}

	}

}
