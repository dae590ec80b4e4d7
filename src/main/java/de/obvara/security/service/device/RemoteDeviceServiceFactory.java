/*
 * Creates RemoteDeviceService instances for the service framework, handing each one the factory
 * that built it.
 */
package de.obvara.security.service.device;

import de.obvara.service.common.CommonServiceFactory;
import de.obvara.tools.functor.IArgs;

/**
 * A factory to create {@link RemoteDeviceService} instances.
 */
public class RemoteDeviceServiceFactory extends
		CommonServiceFactory {

	@Override
	protected Object basicCreateInstance(IArgs args) {
		return new RemoteDeviceService(this);
	}

	@Override
	public Class getResultType() {
		return RemoteDeviceService.class;
	}
}
