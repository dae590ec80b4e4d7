/*
 * Creates and registers remote PKCS#7 devices from configuration elements and declares that they
 * offer signers. createDevice reads and parses the "url" value and uses the URL text itself as the
 * device id. It then builds the device through the parameters and registers it. The only
 * application declared is a signer with the common signer policy, and init puts the provider in
 * the global registry.
 */
package de.obvara.security.device.remotepkcs7.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.annotation.PostConstruct;

/**
 * The provider of the {@link RemotePkcs7Device}s, one per remote URL.
 */
public class RemotePkcs7DeviceProvider extends
		CommonDeviceProvider<RemotePkcs7Device, RemotePkcs7DeviceProvider.RemotePkcs7DeviceParams> {

	/**
	 * The URL of the remote service.
	 */
	protected class RemotePkcs7DeviceParams extends DeviceParams {

		/**
		 * The URL passed to the device constructor; the device's HttpRemote keeps it for every
		 * call.
		 */
		private URL url;

		protected RemotePkcs7DeviceParams() {
			super(RemotePkcs7DeviceProvider.this);
		}

		public URL getUrl() {
			return url;
		}

		public void setUrl(URL url) {
			this.url = url;
		}
	}

	public RemotePkcs7DeviceProvider() {
		// Passes the fixed string "remotepkcs7" to the common provider.
		super("remotepkcs7"); //$NON-NLS-1$
	}

	@Override
	protected RemotePkcs7Device basicCreateDevice(RemotePkcs7DeviceParams params) {
		return new RemotePkcs7Device(this, params.getId(), params.getUrl());
	}

	/**
	 * Create and register the device for the configuration (its "url").
	 */
	public RemotePkcs7Device createDevice(IElement configuration) throws ObjectCreationException {
		String urlString = ElementTools.getString(configuration, "url", null); //$NON-NLS-1$
		// A configuration without "url" fails before any device or parameters are made.
		if (urlString == null) {
			throw new ObjectCreationException("url missing"); //$NON-NLS-1$
		}
		RemotePkcs7DeviceParams params = new RemotePkcs7DeviceParams();
		try {
			params.setUrl(new URL(urlString));
		} catch (MalformedURLException e) {
			// A malformed URL string is wrapped, so callers see only ObjectCreationException.
			throw new ObjectCreationException(e);
		}
		// The URL text becomes the device id, so two configurations with the same URL produce the
		// same id.
		params.setId(urlString);
		RemotePkcs7Device device = createDevice(params);
		// Registration happens only after the device has been created, so a failed creation leaves
		// nothing registered.
		registerDevice(device);
		return device;
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		// One descriptor of type ISigner; the device's initSecurityApplication matches this type
		// when it installs the signer factory.
		CommonSecurityApplicationDescriptor signer = new CommonSecurityApplicationDescriptor();
		signer.setProvider(this);
		signer.setPolicy(new CommonSignerPolicy());
		signer.setType(ISigner.class);
		descriptors.add(signer);
	}

	@PostConstruct
	public void init() {
		// Runs after bean construction, so a provider declared as a bean is found in the registry
		// without being registered by hand.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

}
