/*
 * Provides one smart card device, created and registered in init right after the provider
 * registers itself. Every device this provider creates gets the same id, whatever params are
 * passed in. It declares three application descriptors, for signer, decryptor and credential
 * manager, each with its own policy. SmartcardDevice.initSecurityApplication matches each
 * descriptor by type and binds a factory to it. Those factories pick the card application from the
 * creation args each time an application is made.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.credential.ICredentialManager;
import de.obvara.security.app.decryption.CommonDecryptorPolicy;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

/**
 * The provider of the single {@link SmartcardDevice} that dispatches to the card
 * application handed in the creation args.
 */
public class DispatchSmartcardDeviceProvider extends
		CommonDeviceProvider<SmartcardDevice, DispatchSmartcardDeviceProvider.DispatchSmartcardDeviceParams> {

	/**
	 * Adds nothing to the base params.
	 */
	protected class DispatchSmartcardDeviceParams extends DeviceParams {
		protected DispatchSmartcardDeviceParams() {
			super(DispatchSmartcardDeviceProvider.this);
		}
	}

	public DispatchSmartcardDeviceProvider() {
		super("smartcard"); //$NON-NLS-1$
	}

	@Override
	protected SmartcardDevice basicCreateDevice(DispatchSmartcardDeviceParams params) {
		// The params are ignored, so the id is always "unique".
		return new SmartcardDevice(this, "unique"); //$NON-NLS-1$
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		CommonSecurityApplicationDescriptor signer = new CommonSecurityApplicationDescriptor();
		signer.setProvider(this);
		signer.setPolicy(new CommonSignerPolicy());
		signer.setType(ISigner.class);
		descriptors.add(signer);
		CommonSecurityApplicationDescriptor decryptor = new CommonSecurityApplicationDescriptor();
		decryptor.setProvider(this);
		decryptor.setPolicy(new CommonDecryptorPolicy());
		decryptor.setType(IDecryptor.class);
		descriptors.add(decryptor);
		CommonSecurityApplicationDescriptor credentialManager = new CommonSecurityApplicationDescriptor();
		credentialManager.setProvider(this);
		// The credential manager uses NoPolicy, unlike the signer and decryptor descriptors.
		credentialManager.setPolicy(new NoPolicy());
		credentialManager.setType(ICredentialManager.class);
		descriptors.add(credentialManager);
	}

	/**
	 * Registers this provider and its single device.
	 */
	@PostConstruct
	public void init() throws ObjectCreationException {
		// The provider is registered first; if createDevice then throws, init passes the exception
		// on and the provider stays registered without a device.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		registerDevice(createDevice(new DispatchSmartcardDeviceParams()));
	}

}
