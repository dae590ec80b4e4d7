/*
 * Source of the trust managers that DefaultSSLEnvironment installs into each SSLContext it
 * creates.
 */
package de.obvara.security.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.TrustManager;

public interface ITrustManagerProvider {

	public TrustManager[] createTrustManagers() throws GeneralSecurityException;

}
