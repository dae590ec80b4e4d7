package de.obvara.tools.net;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

/**
 * Creates the SSL contexts of the program with its trust settings.
 */
public interface ISSLEnvironment {

	/**
	 * An SSL context with the program's default client keys.
	 */
	public SSLContext createSslContext() throws GeneralSecurityException;

	/**
	 * An SSL context with the given client keys (null for none).
	 */
	public SSLContext createSslContext(KeyManager[] keyManagers) throws GeneralSecurityException;
}
