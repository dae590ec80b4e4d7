package de.obvara.security.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;

public interface IKeyManagerProvider {

	/**
	 * 
	 * @return An array of {@link KeyManager KeyManagers} or {@code null} if
	 *         client authentication is not requested.
	 * @throws GeneralSecurityException
	 *             if an error occurs.
	 */
	KeyManager[] createKeyManagers() throws GeneralSecurityException;

}
