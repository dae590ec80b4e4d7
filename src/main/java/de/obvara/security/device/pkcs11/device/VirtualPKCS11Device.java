/*
 * Stands for the single virtual PKCS#11 device, which has no hardware of its own. When a security
 * application descriptor is initialized, it registers a VirtualPKCS11ApplicationFactory for signer
 * and authenticator types, so those applications are built later on a real PKCS#11 device chosen
 * by certificate.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.FactoredBy;

@FactoredBy(factory = VirtualPKCS11DeviceProvider.class)
public class VirtualPKCS11Device
		extends CommonDevice<VirtualPKCS11DeviceProvider> {

	protected VirtualPKCS11Device(VirtualPKCS11DeviceProvider deviceProvider,
			String id) {
		super(deviceProvider, id);
	}

	@Override
	protected void initSecurityApplication(
			ISecurityApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		// Both branches use the role "signer", so authenticators also read "signerIdentifier" and
		// "signerStore" from their arguments; other descriptor types get only the base handling.
		if (descriptor.getType() == ISigner.class) {
			CommonSecurityApplicationFactory factory = new VirtualPKCS11ApplicationFactory<>(
					"signer");
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		} else if (descriptor.getType() == IAuthenticator.class) {
			CommonSecurityApplicationFactory factory = new VirtualPKCS11ApplicationFactory<>(
					"signer");
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IAuthenticator.class, factory);
		}
	}

}
