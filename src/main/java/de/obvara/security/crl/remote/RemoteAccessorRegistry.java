/*
 * Holds the process-wide accessor registry; get creates a default registry on first use, and after
 * set(null) the next get creates a fresh default.
 */
package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessorRegistry;
import de.obvara.security.crl.common.DefaultRemoteAccessorRegistry;

public class RemoteAccessorRegistry {

	private static IRemoteAccessorRegistry Active;

	public static IRemoteAccessorRegistry get() {
		if (Active == null) {
			Active = new DefaultRemoteAccessorRegistry();
		}
		return Active;
	}

	public static void set(IRemoteAccessorRegistry registry) {
		RemoteAccessorRegistry.Active = registry;
	}
}
