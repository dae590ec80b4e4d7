/*
 * Converts a principal into an IPC handle by exporting it into the current IPC scope.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IPrincipal;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;
import de.obvara.tools.ipc.IPCScope;

public class IPCObjectFromPrincipalConverter
		implements IConverter<IPrincipal, IPCHandle> {

	@Override
	public IPCHandle convert(final IPrincipal principal)
			throws ConversionException {
		// The scope is fetched per call, so the export goes to whichever scope is current.
		return IPCScope.get().exportObject(principal);
	}

	public Class<?> getSourceType() {
		return IPrincipal.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}

}
