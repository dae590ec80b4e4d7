/*
 * Registers the noop provider with the DeviceProviderRegistry and creates and registers its single
 * device once construction is done. It declares one signer application with a CommonSignerPolicy
 * and one authenticator with NoPolicy, which NoopDevice turns into factories.
 */
package de.obvara.security.device.noop.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

/**
 * This is a demo security device (there is no device).
 * 
 */
public class NoopDeviceProvider extends
		CommonDeviceProvider<NoopDevice, NoopDeviceProvider.NoopDeviceParams> {

	protected class NoopDeviceParams extends CommonDeviceProvider.DeviceParams {
	}

	/**
	 * Create a provider.
	 */
	public NoopDeviceProvider() {
		// The provider id is noop.
		super("noop");
	}

	@Override
	protected NoopDevice basicCreateDevice(NoopDeviceParams params) {
		// The device id is always the constant unique; the params are not read here.
		return new NoopDevice(this, "unique");
	}

	/**
	 * The engine id goes into fresh params, and creation is handed to the inherited createDevice.
	 */
	public NoopDevice createDevice(String engineId) throws ObjectCreationException {
		NoopDeviceParams params = new NoopDeviceParams();
		params.setId(engineId);
		return createDevice(params);
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		// The descriptor variable is reused, but each block creates a new instance before adding
		// it, so the list gains two distinct descriptors.
		CommonSecurityApplicationDescriptor descriptor = new CommonSecurityApplicationDescriptor<ISigner>();
		{
			descriptor.setProvider(this);
			descriptor.setPolicy(new CommonSignerPolicy());
			descriptor.setType(ISigner.class);
			descriptors.add(descriptor);
		}
		descriptor = new CommonSecurityApplicationDescriptor<IAuthenticator>();
		{
			descriptor.setProvider(this);
			descriptor.setPolicy(new NoPolicy<IAuthenticator>());
			descriptor.setType(IAuthenticator.class);
			descriptors.add(descriptor);
		}
	}

	/**
	 * Runs once after construction. The provider is registered with the registry before its device
	 * is created and registered.
	 */
	@PostConstruct
	public void init() throws ObjectCreationException {
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		NoopDevice device = createDevice(new NoopDeviceParams());
		registerDevice(device);
	}

}
