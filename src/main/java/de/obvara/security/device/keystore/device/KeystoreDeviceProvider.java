/*
 * Registers itself as the "keystore" device provider and, in init, creates and registers its only
 * device. Every device it creates gets the fixed id "unique", whatever the parameters. It declares
 * three applications: signers with the common signer policy, decryptors with the common decryptor
 * policy and encryptors with no policy.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.decryption.CommonDecryptorPolicy;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

/**
 * The provider of the single {@link KeystoreDevice}.
 */
public class KeystoreDeviceProvider extends
		CommonDeviceProvider<KeystoreDevice, KeystoreDeviceProvider.KeystoreDeviceParams> {

	/**
	 * Carries no parameters of its own, and basicCreateDevice does not read it.
	 */
	protected class KeystoreDeviceParams extends DeviceParams {
		protected KeystoreDeviceParams() {
			super(KeystoreDeviceProvider.this);
		}
	}

	public KeystoreDeviceProvider() {
		super("keystore"); //$NON-NLS-1$
	}

	@Override
	protected KeystoreDevice basicCreateDevice(KeystoreDeviceParams params) {
		// The id does not depend on params, so any device this provider creates is identified as
		// "unique".
		return new KeystoreDevice(this, "unique"); //$NON-NLS-1$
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
		CommonSecurityApplicationDescriptor encryptor = new CommonSecurityApplicationDescriptor();
		encryptor.setProvider(this);
		// Encryptors get NoPolicy, unlike the signer and decryptor descriptors, which carry their
		// common policies.
		encryptor.setPolicy(new NoPolicy());
		encryptor.setType(IEncryptor.class);
		descriptors.add(encryptor);
	}

	/**
	 * Registers this provider and its single device.
	 */
	@PostConstruct
	public void init() throws ObjectCreationException {
		// The provider enters the registry before its device exists; if device creation fails, the
		// provider stays registered without a device and the exception leaves init.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		registerDevice(createDevice(new KeystoreDeviceParams()));
	}

}
