/*
 * Provides the one virtual PKCS#11 device and hands real device creation to the PKCS#11 device
 * provider. init, run after construction, registers this provider, creates and registers the
 * virtual device, and then looks up the PKCS11DeviceProvider; createPKCS11Device needs that lookup
 * done, as it uses the stored delegate. The declared descriptors offer a signer with
 * CommonSignerPolicy and an authenticator with NoPolicy, the two types VirtualPKCS11Device builds
 * factories for.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.List;

import javax.annotation.PostConstruct;

public class VirtualPKCS11DeviceProvider extends
		CommonDeviceProvider<VirtualPKCS11Device, VirtualPKCS11DeviceProvider.VirtualPKCS11DeviceParams> {

	// Logging
	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Inner class bound to the enclosing provider instance and passed to its base; it adds no
	 * parameters, since the virtual device needs none.
	 */
	protected class VirtualPKCS11DeviceParams extends DeviceParams {
		protected VirtualPKCS11DeviceParams() {
			super(VirtualPKCS11DeviceProvider.this);
		}
	}

	/**
	 * Null until init or setPKCS11DeviceProvider runs.
	 */
	private PKCS11DeviceProvider pkcs11DeviceProvider;

	public VirtualPKCS11DeviceProvider() {
		super();
	}

	/**
	 * The param is ignored; each call builds a new device with the fixed id "unique".
	 */
	@Override
	protected VirtualPKCS11Device basicCreateDevice(
			VirtualPKCS11DeviceParams param) {
		// the virtual device is always the same - there is no real device
		return new VirtualPKCS11Device(this, "unique");
	}

	/**
	 * Throws NullPointerException if called before a delegate provider was set.
	 */
	public PKCS11Device createPKCS11Device(PKCS11Slot slot) throws ObjectCreationException {
		return getPKCS11DeviceProvider().createDevice(slot);
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> result) {
		// Appends after the base class's descriptors, so those keep their place at the front of
		// the list.
		super.declareSecurityApplicationDescriptors(result);
		CommonSecurityApplicationDescriptor descriptor;
		descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new CommonSignerPolicy());
		descriptor.setType(ISigner.class);
		result.add(descriptor);

		descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new NoPolicy());
		descriptor.setType(IAuthenticator.class);
		result.add(descriptor);

	}

	public PKCS11DeviceProvider getPKCS11DeviceProvider() {
		return pkcs11DeviceProvider;
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		// and register the device
		registerDevice(createDevice(new VirtualPKCS11DeviceParams()));
		// delegate real device creation to the PKCS#11 device provider
		setPKCS11DeviceProvider((PKCS11DeviceProvider) DeviceTools.toDeviceProvider(PKCS11DeviceProvider.class));

	}

	/**
	 * @param pkcs11DeviceProvider
	 *            the pkcs11DeviceProvider to set
	 */
	public void setPKCS11DeviceProvider(
			PKCS11DeviceProvider pkcs11DeviceProvider) {
		this.pkcs11DeviceProvider = pkcs11DeviceProvider;
	}

}
