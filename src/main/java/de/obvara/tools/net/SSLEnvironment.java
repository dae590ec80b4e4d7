package de.obvara.tools.net;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

/**
 * The SSL environment of the program, see {@link #get()}. Until another one is installed
 * with {@link #set(ISSLEnvironment)} (the security layer installs its own trust), contexts
 * use the Java runtime's default trust store.
 */
public class SSLEnvironment implements ISSLEnvironment {

	public static final String PROTOCOL = "TLS";

	private static volatile ISSLEnvironment instance = new SSLEnvironment();

	public static ISSLEnvironment get() {
		return instance;
	}

	public static void set(ISSLEnvironment environment) {
		// Setting null restores a fresh default environment, so get() never returns null.
		instance = environment == null ? new SSLEnvironment() : environment;
	}

	@Override
	public SSLContext createSslContext() throws GeneralSecurityException {
		return createSslContext(null);
	}

	@Override
	public SSLContext createSslContext(KeyManager[] keyManagers) throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance(PROTOCOL);
		// Null trust managers and null random make the runtime use its default trust store and its
		// default source of randomness.
		context.init(keyManagers, null, null);
		return context;
	}
}
