/*
 * Provider for devices of type "demo", which registers itself with the global
 * DeviceProviderRegistry after construction. Devices come either from configuration, one per child
 * of the "devices" element, or from createDevice(String). Both paths fill a DemoDeviceParams with
 * the id. The provider declares two application descriptors, a signer and an authenticator, which
 * DemoDevice turns into factories.
 */
package de.obvara.security.device.demo.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

public class DemoDeviceProvider extends
		CommonDeviceProvider<DemoDevice, DemoDeviceProvider.DemoDeviceParams> {

	/**
	 * Adds nothing to DeviceParams; it fills the params type parameter of the base class.
	 */
	protected class DemoDeviceParams extends DeviceParams {

	}

	/**
	 * Create a new provider for devices of type "demo"
	 */
	public DemoDeviceProvider() {
		super("demo");
	}

	@Override
	protected DemoDevice basicCreateDevice(DemoDeviceParams params)
			throws ObjectCreationException {
		return new DemoDevice(this, params.getId());
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);

		// A config without a "devices" element creates no devices. Every child element is taken as
		// one device, whatever its tag.
		IElement eDevices = config.element("devices");
		if (eDevices != null) {
			Iterator<IElement> iterator = eDevices.elementIterator();
			while (iterator.hasNext()) {
				IElement eDevice = iterator.next();
				configureDevice(eDevice);
			}
		}
	}

	protected void configureDevice(IElement element) throws ConfigurationException {
		DemoDevice device;
		try {
			DemoDeviceParams params = new DemoDeviceParams();
			// An element without an "id" attribute gets the id "default", so two such elements ask
			// for the same id.
			params.setId(element.attributeValue("id", "default"));
			device = createDevice(params);
		} catch (ObjectCreationException e) {
			// Device creation failures, such as an identity that cannot be loaded, are reported as
			// configuration errors.
			throw new ConfigurationException(e);
		}
		this.registerDevice(device);
	}

	public DemoDevice createDevice(String id) throws ObjectCreationException {
		DemoDeviceParams params = new DemoDeviceParams();
		params.setId(id);
		return createDevice(params);
	}


	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		// signer
		CommonSecurityApplicationDescriptor<ISigner> descriptorSigner = new CommonSecurityApplicationDescriptor<ISigner>();
		descriptorSigner.setProvider(this);
		// The signer descriptor gets CommonSignerPolicy, while the authenticator descriptor below
		// uses NoPolicy.
		descriptorSigner.setPolicy(new CommonSignerPolicy());
		descriptorSigner.setType(ISigner.class);
		descriptors.add(descriptorSigner);
		// authenticator
		CommonSecurityApplicationDescriptor<IAuthenticator> descriptorAuthenticator = new CommonSecurityApplicationDescriptor<IAuthenticator>();
		descriptorAuthenticator.setProvider(this);
		descriptorAuthenticator.setPolicy(new NoPolicy<IAuthenticator>());
		descriptorAuthenticator.setType(IAuthenticator.class);
		descriptors.add(descriptorAuthenticator);
	}

	@PostConstruct
	public void init() {
		// Runs once after construction and injection, making this provider reachable through the
		// registry.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

}
