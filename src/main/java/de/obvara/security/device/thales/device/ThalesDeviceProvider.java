/*
 * Provider for Thales key store devices; each device is created from call arguments carrying an id
 * and a key store locator. It declares one ISigner descriptor and registers itself globally after
 * construction. It also supplies the key store passphrase, taken from the Thales environment or,
 * when that is blank, from the global password provider. refresh reloads every device it lists.
 */
package de.obvara.security.device.thales.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.thales.common.ThalesEnvironment;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;
import java.util.List;

import javax.annotation.PostConstruct;

public class ThalesDeviceProvider
		extends CommonDeviceProvider<ThalesDevice, ThalesDeviceProvider.ThalesDeviceParams> {
	
	protected class ThalesDeviceParams extends DeviceParams {
		private String keyStoreId;

		protected ThalesDeviceParams() {
			super(ThalesDeviceProvider.this);
		}

		public String getKeyStoreId() {
			return keyStoreId;
		}

		public void setKeyStoreId(String keyStoreId) {
			this.keyStoreId = keyStoreId;
		}
		
	}

	/**
	 * Argument key whose value becomes the device's keyStoreId; it is null when the argument is
	 * absent.
	 */
	public final static String ARG_KEYSTOREID = "keystoreLocator";


	@Override
	protected ThalesDevice basicCreateDevice(ThalesDeviceParams createParams) {
		ThalesDevice device = new ThalesDevice(this,createParams.getId());
		device.setKeyStoreId(createParams.getKeyStoreId());
		return device;
	}

	@Override
	protected ThalesDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ThalesDeviceParams createParams = new ThalesDeviceParams();
		// The id is read from the arguments by the base class, then copied into the params
		// together with the key store id.
		String id = getId(args);
		createParams.setId(id);
		createParams.setKeyStoreId(ArgTools.getString(args, ARG_KEYSTOREID, null));
		return createDevice(createParams);
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		CommonSecurityApplicationDescriptor descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new CommonSignerPolicy());
		descriptor.setType( ISigner.class);
		descriptors.add(descriptor);
		}

	/**
	 * Points at "thales.dat" inside the profile directory of the file environment.
	 */
	protected ILocator getDefaultKeyStoreLocator() {
		File dir = FileEnvironment.get().getProfileDir();
		File file = new File(dir, "thales.dat");
		return new FileLocator(file);
	}

	/**
	 * Return the passphrase that should be used to access the keystore<p>
	 * <p>
	 * The passphrase will be queried from: <br>
	 * <ul>
	 * <li>Thales environment</li>
	 * <li>global password provider</li>
	 * </ul>

	 * @return A password provider that may be used to open the keystore
	 */
	public IPasswordProvider getPassphrase() {
		ThalesEnvironment env = ThalesEnvironment.get();
		Secret passphrase = env.getPassphrase();
		// A null or empty environment passphrase falls back to the global provider; otherwise the
		// secret is wrapped in a constant provider.
		if (passphrase == null || passphrase.isEmpty()) {
			return PasswordProvider.get();
		}
		return new ConstantPasswordProvider(passphrase);
	}

	@PostConstruct
	public void init() throws ObjectCreationException  {
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	public void refresh() {
		// The double cast turns the untyped iterable from listDevices(null) into ThalesDevice
		// elements for the loop.
		for (ThalesDevice device : (Iterable<ThalesDevice>) (Iterable) IterableTools.in(listDevices(null))) {
			device.refresh();
		}
	}
	
}
