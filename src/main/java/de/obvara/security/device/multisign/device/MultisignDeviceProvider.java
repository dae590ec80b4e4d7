/*
 * Provides the single signing device and declares that it offers a signer application. On
 * post-construction init it registers itself with the global provider registry, then creates and
 * registers one device. basicCreateDevice gives every device the name "unique".
 * declareSecurityApplicationDescriptors keeps the base class's descriptors and adds one of type
 * ISigner with a default signer policy.
 */
package de.obvara.security.device.multisign.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

public class MultisignDeviceProvider
		extends CommonDeviceProvider<MultisignDevice, MultisignDeviceProvider.MultisignDeviceParams> {

	/**
	 * Carries no parameters of its own. As an inner class it must be built from a provider
	 * instance, which it passes to the base params.
	 */
	protected class MultisignDeviceParams extends CommonDeviceProvider.DeviceParams {

		protected MultisignDeviceParams() {
			super(MultisignDeviceProvider.this);
		}
	}

	@Override
	protected MultisignDevice basicCreateDevice(MultisignDeviceParams params) {
		return new MultisignDevice(this, "unique");
	}

	@Override
	protected void declareSecurityApplicationDescriptors(List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		CommonSecurityApplicationDescriptor descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		CommonSignerPolicy signerPolicy = new CommonSignerPolicy();
		descriptor.setPolicy(signerPolicy);
		descriptor.setType(ISigner.class);
		descriptors.add(descriptor);
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		MultisignDeviceParams params = new MultisignDeviceParams();
		MultisignDevice device = this.createDevice(params);
		this.registerDevice(device);
	}
}
