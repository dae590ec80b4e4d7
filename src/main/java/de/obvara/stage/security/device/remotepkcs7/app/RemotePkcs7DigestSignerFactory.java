/*
 * Builds a signer backed by a remote PKCS#7 device. It resolves the "url" argument, reuses an
 * already listed device whose remote URL equals it, or else has the provider create a device from
 * all the arguments, and then asks that device for its signer application.
 */
package de.obvara.stage.security.device.remotepkcs7.app;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.remotepkcs7.device.RemotePkcs7Device;
import de.obvara.security.device.remotepkcs7.device.RemotePkcs7DeviceProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

public class RemotePkcs7DigestSignerFactory extends CommonStageSignerFactory {

	public static final String ID = RemotePkcs7DigestSignerFactory.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		RemotePkcs7Device device = createDevice(args);
		IArgs deviceApplicationArgs = Args.create();
		// The device gets an empty argument set; the cast fails if the returned application is not
		// an ISigner.
		return (ISigner) device.createApplication(ISigner.class.getName(), deviceApplicationArgs);
	}

	protected RemotePkcs7Device createDevice(IArgs args) throws ObjectCreationException {
		RemotePkcs7DeviceProvider deviceProvider = (RemotePkcs7DeviceProvider) DeviceTools
				.toDeviceProvider(RemotePkcs7DeviceProvider.class);
		Iterator iterator = deviceProvider.listDevices(null);

		// Only a String or URL is accepted; any other value or absence leaves url null, so no
		// listed device matches and a new one is created.
		Object object = args.get("url");
		URL url = null;
		if (object instanceof String) {
			try {
				url = new URL((String) object);
			} catch (MalformedURLException ex) {
				// A malformed URL string aborts creation.
				throw new ObjectCreationException(ex);
			}
		} else if (object instanceof URL) {
			url = (URL) object;
		}

		// reuse a known device for the same remote URL
		while (iterator.hasNext()) {
			RemotePkcs7Device device = (RemotePkcs7Device) iterator.next();
			if (device.getHttpRemote().getUrl().equals(url)) {
				return device;
			}
		}
		// All arguments, not just the URL, configure the new device.
		RemotePkcs7Device device = (RemotePkcs7Device) deviceProvider.createDevice(ElementTools.toElement(args));
		return device;
	}

	@Override
	public boolean supportsPkcs1() {
		return true;
	}
}
