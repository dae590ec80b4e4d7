/*
 * Builds a signer from the device DeviceTools returns for AisDeviceProvider, with no further
 * device arguments. Before that, it writes the mode value static into the arguments, which are
 * then handed to createApplication. Apart from that value, it works the same as the on-demand
 * factory.
 */
package de.obvara.stage.security.device.ais.signer;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.ais.device.AisDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class AisStaticDigestSignerFactory extends AisAbstractDigestSignerFactory {

	public static final String ID = "de.obvara.stage.security.device.ais.signer.AisStaticDigestSignerFactory";
	
	@Override
	protected ISigner basicCreateInstance(IArgs params) throws ObjectCreationException {
		// Changes the caller's argument map in place before it goes to createApplication.
		params.put("mode", (Object) "static");
		return (ISigner) createDevice(params).createApplication(
				ISigner.class.getName(), params);
	}

	protected IDevice createDevice(IArgs params) throws ObjectCreationException {
		return DeviceTools.toDevice(AisDeviceProvider.class, null);
	}

}
