/*
 * Defines the signing device that the provider creates and connects a signer factory with a
 * license account to it. When the class loads, a static block sets the default rate of this
 * product's signing account to 10 per minute. When the base class initializes a security
 * application whose descriptor type is ISigner, the device builds a signer factory. That factory
 * is bound to this device, to that descriptor and to a delegating license account, and is
 * registered under ISigner.
 */
package de.obvara.security.device.multisign.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.multisign.MultisignSignerFactory;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.license.DelegatingLicenseAccount;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicensePropertyUnit;

@FactoredBy(factory = MultisignDeviceProvider.class)
public class MultisignDevice extends CommonDevice<MultisignDeviceProvider> {

	/**
	 * Product key used to look up the device's own signing license account.
	 */
	public static final String LIC_PRODUCT = "de.obvara.security.device.multisign";

	static {
		LicenseEnvironment.get()
				.getLicenseAccountDefault(LIC_PRODUCT, "de.obvara.security.app.sign.account")
				.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
	}

	protected MultisignDevice(MultisignDeviceProvider provider, String deviceName) {
		super(provider, deviceName);
	}

	protected ILicenseAccount createLicenseAccountSign() {
		// The delegate is resolved again on each getBaseAccount call, so an account defined later
		// takes effect. The product account wins, then the common device account, and otherwise
		// the base class's signing account.
		return new DelegatingLicenseAccount() {
			@Override
			protected ILicenseAccount getBaseAccount() {
				// check for product specific device license
				ILicenseAccount account = LicenseEnvironment.get()
						.getLicenseAccount(MultisignDevice.LIC_PRODUCT, "de.obvara.security.app.sign.account");
				if (account.isDefined()) {
					return account;
				}
				// check for common device license
				account = LicenseEnvironment.get()
						.getLicenseAccount("de.obvara.security.device.common",
								"de.obvara.security.app.sign.account");
				if (account.isDefined()) {
					return account;
				}
				return CommonDevice.getLicenseAccountSign();
			}
		};
	}

	@Override
	protected void initSecurityApplication(ISecurityApplicationDescriptor descriptor) {
		// Base initialization runs first, before the signer factory is registered.
		super.initSecurityApplication(descriptor);
		if (descriptor.getType() == ISigner.class) {
			CommonSecurityApplicationFactory signerFactory = new MultisignSignerFactory();
			signerFactory.setDevice(this);
			signerFactory.setLicenseAccount(createLicenseAccountSign());
			signerFactory.setDescriptor(descriptor);
			registerFactory(ISigner.class, signerFactory);
		}
	}
}
