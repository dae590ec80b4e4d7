/*
 * Converts a credential into an IPC handle by exporting it into the IPC scope current for the
 * calling thread.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;
import de.obvara.tools.ipc.IPCScope;

public class IPCObjectFromCredentialConverter
		implements IConverter<ICredential, IPCHandle> {

	@Override
	public IPCHandle convert(final ICredential credential)
			throws ConversionException {
		// Each call exports the given credential through the scope returned by IPCScope.get().
		return IPCScope.get().exportObject(credential);
	}

	public Class<?> getSourceType() {
		return ICredential.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
