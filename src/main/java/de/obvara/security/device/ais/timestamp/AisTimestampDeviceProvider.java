/*
 * Creates AisTimestampDevice instances and declares that they offer a timestamp creator with no
 * policy. The constructor registers this provider with the Outlet under two alias factory names.
 * Then init, run after construction by a container that honours @PostConstruct, adds the provider
 * to the device provider registry. Devices are created either from typed params or from generic
 * arguments; for the latter, the id is copied into params before createDevice.
 */
package de.obvara.security.device.ais.timestamp;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.factory.AliasFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

/**
 * Provider of {@link AisTimestampDevice}.
 */
public class AisTimestampDeviceProvider
		extends
		CommonDeviceProvider<AisTimestampDevice, AisTimestampDeviceProvider.AisTimestampDeviceParams> {

	/**
	 * The service id of this {@code AisTimestampDeviceProvider}.
	 */
	private static final String ID = "aisTimestampDeviceProvider";

	static final private IMessageBundle Msg = PACKAGE.Messages;

	public AisTimestampDeviceProvider() {
		super(ID);

		// register under the legacy factory names
		{
			// Each alias makes the same provider reachable under one more factory name; both are
			// registered every time a provider is constructed.
			AliasFactory factory = new AliasFactory(this,
					"de.obvara.security.device.ais.timestamp.AisTimestampDeviceFactory");
			Outlet.get().registerFactory(factory);
		}

		{
			AliasFactory factory = new AliasFactory(this,
					"aisTimestampDeviceFactory");
			Outlet.get().registerFactory(factory);
		}

	}

	@Override
	protected AisTimestampDevice basicCreateDevice(AisTimestampDeviceParams params) {
		return new AisTimestampDevice(this, params.getId());
	}

	@Override
	protected AisTimestampDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// Only the id is taken from the arguments; all other arguments are ignored here.
		AisTimestampDeviceParams params = new AisTimestampDeviceParams();
		params.setId(getId(args));
		return createDevice(params);
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> result) {
		super.declareSecurityApplicationDescriptors(result);
		// what we have natively
		{
			// A single descriptor of type ITimestampCreator;
			// AisTimestampDevice.initSecurityApplication matches this type to register its creator
			// factory.
			CommonSecurityApplicationDescriptor desc = new CommonSecurityApplicationDescriptor();
			desc.setProvider(this);
			desc.setPolicy(new NoPolicy());
			desc.setType(ITimestampCreator.class);
			result.add(desc);
		}

	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	/**
	 * An inner class, so each params object is tied to the provider instance that created it.
	 */
	protected class AisTimestampDeviceParams extends DeviceParams {

		protected AisTimestampDeviceParams() {
			super(AisTimestampDeviceProvider.this);
		}

	}

}
