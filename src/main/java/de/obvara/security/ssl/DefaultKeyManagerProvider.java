/*
 * Supplies no key managers, returning null, which the provider interface defines as not requesting
 * client authentication.
 */
package de.obvara.security.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;

public class DefaultKeyManagerProvider implements IKeyManagerProvider {

	@Override
	public KeyManager[] createKeyManagers() throws GeneralSecurityException {
		return null;
	}

}
