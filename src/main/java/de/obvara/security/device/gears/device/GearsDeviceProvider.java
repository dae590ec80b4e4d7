/*
 * Registers itself as the "gears" device provider and keeps one GearsDevice per service URL, keyed
 * by the URL's string form. createDevice(URL) returns a registered device for that key or builds
 * parameters, lets the inherited createDevice call basicCreateDevice, and registers the result.
 * Each device is declared to offer a signer application under the common signer policy.
 */
package de.obvara.security.device.gears.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

import java.net.URL;
import java.util.List;

import javax.annotation.PostConstruct;

/**
 * The provider of the {@link GearsDevice}s, one per service URL.
 */
public class GearsDeviceProvider extends
		CommonDeviceProvider<GearsDevice, GearsDeviceProvider.GearsDeviceParams> {

	/**
	 * The service URL of the device.
	 */
	protected class GearsDeviceParams extends DeviceParams {

		/**
		 * Copied onto the device by basicCreateDevice; stays null if setUrl was never called.
		 */
		private URL url;

		protected GearsDeviceParams() {
			super(GearsDeviceProvider.this);
		}

		public URL getUrl() {
			return url;
		}

		public void setUrl(URL url) {
			this.url = url;
		}
	}

	public GearsDeviceProvider() {
		super("gears"); //$NON-NLS-1$
	}

	@Override
	protected GearsDevice basicCreateDevice(GearsDeviceParams params) {
		GearsDevice device = new GearsDevice(this, params.getId());
		device.setUrl(params.getUrl());
		return device;
	}

	/**
	 * The registered device for <code>url</code>, created if there is none.
	 */
	public synchronized GearsDevice createDevice(URL url) throws ObjectCreationException {
		// The URL text is the device id, so two URL objects with the same string form share one
		// device; a null url throws a NullPointerException here.
		String id = url.toString();
		GearsDevice device = (GearsDevice) basicLookupDevice(id);
		if (device != null) {
			return device;
		}
		GearsDeviceParams params = new GearsDeviceParams();
		params.setId(id);
		params.setUrl(url);
		device = createDevice(params);
		// Registering makes the next call with the same URL return this device from the lookup;
		// since the method is synchronized, concurrent calls of it cannot both miss the lookup and
		// register two devices for one URL.
		registerDevice(device);
		return device;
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
	}

	@PostConstruct
	public void init() {
		// Runs after construction; until then this provider is not in the registry.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

}
