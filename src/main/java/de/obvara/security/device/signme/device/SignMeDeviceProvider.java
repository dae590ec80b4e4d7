/*
 * Builds the devices of the remote signing service, one per service address and partner account.
 * basicCreateInstance reads the address, partner username, role and password from the args, and
 * each missing one falls back to the current SignMeEnvironment. It wraps them in a PartnerAccess
 * and passes that through SignMeDeviceParams to basicCreateDevice. Device ids join the address and
 * the access id with a slash. basicLookupInstance builds its id from the address and
 * PartnerAccess.createKey of username and role, then looks that id up. The provider declares one
 * signer descriptor and registers itself with the global registry after construction.
 */
package de.obvara.security.device.signme.device;

import de.bdr.signme.api.v2.SignMeApiV2Ext;
import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.signme.app.signature.PartnerAccess;
import de.obvara.security.device.signme.common.SignMeEnvironment;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

/**
 * The provider of the {@link SignMeDevice}s, one per partner account. Without
 * explicit args ("serviceAddress", "partnerUsername", "partnerPassword",
 * "partnerRole") the {@link SignMeEnvironment} settings are used.
 */
public class SignMeDeviceProvider extends
		CommonDeviceProvider<SignMeDevice, SignMeDeviceProvider.SignMeDeviceParams> {

	/**
	 * The partner access of the device.
	 */
	protected class SignMeDeviceParams extends DeviceParams {

		/**
		 * Set by basicCreateInstance before the params reach createDevice; basicCreateDevice
		 * passes it on unchanged.
		 */
		private PartnerAccess partnerAccess;

		protected SignMeDeviceParams() {
			super(SignMeDeviceProvider.this);
		}

		public PartnerAccess getPartnerAccess() {
			return partnerAccess;
		}

		public void setPartnerAccess(PartnerAccess partnerAccess) {
			this.partnerAccess = partnerAccess;
		}
	}

	public SignMeDeviceProvider() {
		super("signme"); //$NON-NLS-1$
	}

	@Override
	protected SignMeDevice basicCreateDevice(SignMeDeviceParams params) {
		return new SignMeDevice(this, params.getId(), params.getPartnerAccess());
	}

	@Override
	protected SignMeDevice basicCreateInstance(IArgs args) throws ObjectCreationException {
		SignMeEnvironment environment = SignMeEnvironment.get();
		// Each arg falls back on its own: args naming only partnerUsername still use the
		// environment's address, role and password.
		String address = ArgTools.getString(args, "serviceAddress", environment.getServiceAddress()); //$NON-NLS-1$
		PartnerAccess access = new PartnerAccess();
		access.setSignMeApi(new SignMeApiV2Ext(address));
		access.setUsername(ArgTools.getString(args, "partnerUsername", //$NON-NLS-1$
				environment.getPartnerUsername()));
		access.setRole(ArgTools.getString(args, "partnerRole", environment.getPartnerRole())); //$NON-NLS-1$
		// The default here is null, so the fallback to the environment password is made on the
		// next line rather than inside ArgTools.
		Secret password = ArgTools.getSecretHide(args, "partnerPassword", null); //$NON-NLS-1$
		access.setPassword(password == null ? environment.getPartnerPassword() : password);
		SignMeDeviceParams params = new SignMeDeviceParams();
		// For an address "a" and an access id "b", the device id is "a/b".
		params.setId(address + "/" + access.getId()); //$NON-NLS-1$
		params.setPartnerAccess(access);
		return createDevice(params);
	}

	@Override
	protected SignMeDevice basicLookupInstance(IArgs args) throws ObjectCreationException {
		SignMeEnvironment environment = SignMeEnvironment.get();
		String address = ArgTools.getString(args, "serviceAddress", environment.getServiceAddress()); //$NON-NLS-1$
		// The lookup key uses only username and role: two arg sets that differ only in password
		// look up the same id.
		String key = PartnerAccess.createKey(
				ArgTools.getString(args, "partnerUsername", environment.getPartnerUsername()), //$NON-NLS-1$
				ArgTools.getString(args, "partnerRole", environment.getPartnerRole())); //$NON-NLS-1$
		// Whatever basicLookupDevice finds under that id is cast to SignMeDevice.
		return (SignMeDevice) basicLookupDevice(address + "/" + key); //$NON-NLS-1$
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		// One signer descriptor with the common signer policy;
		// SignMeDevice.initSecurityApplication matches it by its ISigner type.
		CommonSecurityApplicationDescriptor signer = new CommonSecurityApplicationDescriptor();
		signer.setProvider(this);
		signer.setPolicy(new CommonSignerPolicy());
		signer.setType(ISigner.class);
		descriptors.add(signer);
	}

	@PostConstruct
	public void init() {
		// Runs once the container has constructed the provider; the provider is not in the
		// registry until this has run.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

}
