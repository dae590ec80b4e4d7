/*
 * Device created by SoftwareDeviceProvider, as the FactoredBy annotation declares, whose label is
 * read from the package message bundle.
 */
package de.obvara.security.device.software.device;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.message.IMessageBundle;

/**
 * The ubiquitous software device
 * 
 */
@FactoredBy(factory = SoftwareDeviceProvider.class)
public class SoftwareDevice extends CommonDevice<SoftwareDeviceProvider> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected SoftwareDevice(SoftwareDeviceProvider provider, String name) {
		super(provider, name);
	}

	@Override
	protected String createLabel() {
		// The label text comes from the bundle entry "SoftwareDevice.label", not from the device
		// name.
		return Msg.getString("SoftwareDevice.label");
	}

}
