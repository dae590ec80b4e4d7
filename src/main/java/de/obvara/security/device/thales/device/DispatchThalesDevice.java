/*
 * Virtual device that hands signer requests to a DispatchThalesApplicationFactory, so signing runs
 * on the device owning the chosen certificate.
 */
package de.obvara.security.device.thales.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.FactoredBy;

@FactoredBy(factory = DispatchThalesDeviceProvider.class)
public class DispatchThalesDevice extends
		CommonDevice<DispatchThalesDeviceProvider> {
	
	protected DispatchThalesDevice(DispatchThalesDeviceProvider deviceProvider,
			String id) {
		super(deviceProvider, id);
	}

	protected void initSecurityApplication(
			ISecurityApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		if (descriptor.getType() == ISigner.class) {
			// Registered after the base initialization with role "signer", so callers pass
			// "signerIdentifier" and optionally "signerStore".
			CommonSecurityApplicationFactory factory = new DispatchThalesApplicationFactory("signer");
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		}
		
	}
		
}
