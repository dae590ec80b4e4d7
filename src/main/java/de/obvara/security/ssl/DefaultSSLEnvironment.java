/*
 * Creates TLS SSLContexts from the globally registered key and trust manager providers, and
 * registers itself as the current SSL environment when it is constructed.
 */
package de.obvara.security.ssl;

import de.obvara.tools.net.ISSLEnvironment;
import de.obvara.tools.net.SSLEnvironment;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class DefaultSSLEnvironment implements ISSLEnvironment {

	private static final String PROTOCOL = "TLS";

	public DefaultSSLEnvironment() {
		super();
		SSLEnvironment.set(this);
	}

	@Override
	public SSLContext createSslContext() throws GeneralSecurityException {
		return createSslContext(KeyManagerProvider.get().createKeyManagers());
	}
	
	public SSLContext createSslContext(KeyManager[] keyManagers) throws GeneralSecurityException {
		TrustManager[] trustManagers = TrustManagerProvider.get()
				.createTrustManagers();
		try {
			SSLContext result = SSLContext.getInstance(PROTOCOL);
			// A null SecureRandom lets the JDK choose its default source of randomness.
			result.init(keyManagers, trustManagers, null);
			return result;
		} catch (GeneralSecurityException e) {
			throw new SecurityException("Error creating socket.", e);
		}
	}

}
