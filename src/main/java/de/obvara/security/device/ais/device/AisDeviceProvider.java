/*
 * Provides one device under the id "ais". After construction, init registers the provider with the
 * global registry and then creates and registers its device. The provider declares a signer
 * descriptor, which the device's initSecurityApplication turns into a signer factory.
 */
package de.obvara.security.device.ais.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

/**
 * The provider of the single {@link AisDevice}.
 */
public class AisDeviceProvider extends
		CommonDeviceProvider<AisDevice, AisDeviceProvider.AisDeviceParams> {

	/**
	 * An inner class, so each params object is bound to the provider that created it.
	 */
	protected class AisDeviceParams extends DeviceParams {
		protected AisDeviceParams() {
			super(AisDeviceProvider.this);
		}
	}

	public AisDeviceProvider() {
		super("ais"); //$NON-NLS-1$
	}

	@Override
	protected AisDevice basicCreateDevice(AisDeviceParams params) {
		// The params are ignored; every call creates a new device with the same fixed id.
		return new AisDevice(this, "unique"); //$NON-NLS-1$
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		// The device matches this descriptor by its ISigner type; the common signer policy is
		// attached to it.
		CommonSecurityApplicationDescriptor signer = new CommonSecurityApplicationDescriptor();
		signer.setProvider(this);
		signer.setPolicy(new CommonSignerPolicy());
		signer.setType(ISigner.class);
		descriptors.add(signer);
	}

	/**
	 * Run once by the container after construction; the provider is registered with the registry
	 * before its device.
	 */
	@PostConstruct
	public void init() throws ObjectCreationException {
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		registerDevice(createDevice(new AisDeviceParams()));
	}

}
