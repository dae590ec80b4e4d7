/*
 * Builds security applications for the virtual PKCS#11 device by finding a real slot and
 * delegating to a real PKCS#11 device. createInstance reads a certificate from the arguments under
 * the role name plus "Identifier", maps it to its slot, asks the virtual device's provider to
 * create a PKCS11Device for that slot, and lets that device create the application named by the
 * descriptor's type. setDevice and setDescriptor must be called before createInstance, as it reads
 * both.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.pkcs11.certificate.PKCS11CertificateProvider;
import de.obvara.security.device.pkcs11.common.PKCS11Tools;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

public class VirtualPKCS11ApplicationFactory<T extends CommonSecurityApplication>
		extends
		CommonSecurityApplicationFactory<VirtualPKCS11Device, T> {

	// Logging
	static private final IMessageBundle Msg = PACKAGE.Messages;

	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Prefix for argument keys, e.g. "signer" gives "signerIdentifier" and "signerStore".
	 */
	private final String certificateRole;

	public VirtualPKCS11ApplicationFactory(String certificateRole) {
		this.certificateRole = certificateRole;
	}

	/**
	 * Only works when the assigned device's provider is a VirtualPKCS11DeviceProvider; otherwise
	 * the cast throws ClassCastException.
	 */
	protected PKCS11Device createDevice(PKCS11Slot slot)
			throws ObjectCreationException {
		VirtualPKCS11DeviceProvider deviceProvider = (VirtualPKCS11DeviceProvider) getDevice()
				.getDeviceProvider();
		return deviceProvider.createPKCS11Device(slot);
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		PKCS11Slot slot = getSlot(args);
		// A missing or unresolvable certificate leaves the slot null, so creation fails here
		// instead of on a null slot later.
		if (slot == null) {
			throw new ObjectCreationException("no slot provided");
		}
		IDevice device = createDevice(slot);
		return (T) device.createApplication(getDescriptor().getType().getName(),
				args);
	}

	/**
	 * Uses the store named by the role plus "Store" in the args, falling back to the PKCS#11
	 * certificate provider.
	 */
	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		ICertificateProvider certificateStore = PKCS11CertificateProvider.get();
		return CertificateProviderTools.getCertificateProvider(args,
				getCertificateRole() + "Store", certificateStore);
	}

	public String getCertificateRole() {
		return certificateRole;
	}

	@Override
	public Class<T> getResultType() {
		return (Class<T>) getDescriptor().getType();
	}

	protected PKCS11Slot getSlot(IArgs args) throws ObjectCreationException {
		PKCS11Slot slot = null;
		IX509PublicKeyCertificate certificate = getCertificate(args,
				getCertificateRole() + "Identifier");
		if (certificate != null) {
			slot = PKCS11Tools.getSlot(certificate);
		}
		return slot;
	}
}
