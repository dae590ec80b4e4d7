/*
 * Converts a device into an IPC handle by exporting it into the current IPC scope.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;
import de.obvara.tools.ipc.IPCScope;

public class IPCObjectFromDeviceConverter
		implements IConverter<IDevice, IPCHandle> {

	@Override
	public IPCHandle convert(final IDevice device) throws ConversionException {
		// The scope is looked up on every call rather than held by the converter.
		return IPCScope.get().exportObject(device);
	}

	public Class<?> getSourceType() {
		return IDevice.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
