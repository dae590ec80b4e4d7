/*
 * Abstract base for principal readers that binds them to a device through LocalSecurityApplication
 * and leaves loadPrincipals to subclasses.
 */
package de.obvara.security.app.management;

import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.device.IDevice;

/**
 * Common impl. for {@link IPrincipalReader}.
 * 
 * 
 */
public abstract class CommonPrincipalReader extends LocalSecurityApplication
		implements IPrincipalReader {

	public CommonPrincipalReader(IDevice device) {
		super(device);
	}

}
