/*
 * Provider that registers itself with the global registry and offers exactly one dispatching
 * device. That device carries a single ISigner descriptor. init runs after construction and does
 * three things in order: it registers the provider, creates and registers the device, and then
 * looks up the real Thales device provider. That provider is kept for later access through its
 * getter.
 */
package de.obvara.security.device.thales.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.List;

import javax.annotation.PostConstruct;

/**
 * A device provider offering a single virtual device that dispatches signing
 * to the device owning the selected certificate.
 */
public class DispatchThalesDeviceProvider
		extends
		CommonDeviceProvider<DispatchThalesDevice, DispatchThalesDeviceProvider.VirtualThalesDeviceParams> {
	
	/**
	 * Adds nothing to DeviceParams; it only binds the parameters to this provider instance.
	 */
	protected class VirtualThalesDeviceParams extends DeviceParams {

		protected VirtualThalesDeviceParams() {
			super(DispatchThalesDeviceProvider.this);
		}
		
	}

	private static final ILogger Log = PACKAGE.Log;
	
	private ThalesDeviceProvider thalesDeviceProvider;


	@Override
	protected DispatchThalesDevice basicCreateDevice(
			VirtualThalesDeviceParams params) {
		// Every device created here gets the fixed id "unique", whatever the params say.
		return new DispatchThalesDevice(this, "unique");
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> descriptors) {
		// The signer descriptor is appended after whatever the base class declares, with this
		// provider as owner and a default signer policy.
		super.declareSecurityApplicationDescriptors(descriptors);
		CommonSecurityApplicationDescriptor descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new CommonSignerPolicy());
		descriptor.setType( ISigner.class);
		descriptors.add(descriptor);
		}


	
	public ThalesDeviceProvider getThalesDeviceProvider() {
		return thalesDeviceProvider;
	}

	@PostConstruct
	public void init() throws ObjectCreationException  {
		// Registration happens before the device is created, and the Thales provider lookup comes
		// last, so a failed lookup throws after both registrations are already done.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		registerDevice( createDevice( new VirtualThalesDeviceParams()));
		setThalesDeviceProvider((ThalesDeviceProvider) DeviceTools.toDeviceProvider(ThalesDeviceProvider.class));
	}
	
	public void setThalesDeviceProvider(ThalesDeviceProvider thalesDeviceProvider) {
		this.thalesDeviceProvider = thalesDeviceProvider;
	}



}
