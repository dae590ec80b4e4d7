package de.obvara.security.device.software.device;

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
 * The software device provider creates a single (singleton) software device.
 * <p>
 * The provider is registered within the DeviceProviderRegistry at runtime (see
 * {@link #init()} method).
 * <p>
 * The provider adds the relevant SecurityApplicationDescriptors for a software
 * based {@link ISigner} and {@link IAuthenticator} to the registry.
 * 
 */
public class SoftwareDeviceProvider extends
		CommonDeviceProvider<SoftwareDevice, SoftwareDeviceProvider.SoftwareDeviceParams> {

	public SoftwareDeviceProvider() {
		super("software");
	}

	@Override
	protected SoftwareDevice basicCreateDevice(SoftwareDeviceParams params) {
		// The params are not used; every device created is named "default".
		return new SoftwareDevice(this, "default");
	}

	@Override
	protected void declareSecurityApplicationDescriptors(List<ISecurityApplicationDescriptor> result) {
		// The inherited descriptors are kept, and the signer and authenticator entries are added
		// after them.
		super.declareSecurityApplicationDescriptors(result);
		CommonSecurityApplicationDescriptor signerDescriptor = new CommonSecurityApplicationDescriptor();
		signerDescriptor.setProvider(this);
		signerDescriptor.setPolicy(new CommonSignerPolicy());
		signerDescriptor.setType(ISigner.class);
		result.add(signerDescriptor);
		CommonSecurityApplicationDescriptor authenticatorDescriptor = new CommonSecurityApplicationDescriptor();
		authenticatorDescriptor.setProvider(this);
		// The authenticator descriptor uses NoPolicy, while the signer descriptor uses
		// CommonSignerPolicy.
		authenticatorDescriptor.setPolicy(new NoPolicy());
		authenticatorDescriptor.setType(IAuthenticator.class);
		result.add(authenticatorDescriptor);
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		// The provider registers itself first and only then creates and registers its single
		// device.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		// create the default "singleton" device
		registerDevice(createDevice(new SoftwareDeviceParams()));
	}

	protected class SoftwareDeviceParams extends DeviceParams {

		protected SoftwareDeviceParams() {
			super();
		}
	}
}
