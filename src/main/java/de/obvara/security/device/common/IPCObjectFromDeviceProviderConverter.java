/*
 * Converts a device provider into an IPC handle by exporting the provider into the current IPC
 * scope.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;
import de.obvara.tools.ipc.IPCScope;

public class IPCObjectFromDeviceProviderConverter
		implements IConverter<IDeviceProvider, IPCHandle> {

	@Override
	public IPCHandle convert(final IDeviceProvider deviceProvider)
			throws ConversionException {
		// The handle returned is whatever the current scope's exportObject yields for this
		// provider.
		return IPCScope.get().exportObject(deviceProvider);
	}

	public Class<?> getSourceType() {
		return IDeviceProvider.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
