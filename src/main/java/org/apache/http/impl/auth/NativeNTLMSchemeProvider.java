/*
 * Hands out NTLMScheme instances backed by the native engine, and switches to the default
 * NTLMScheme after the first failure to create that engine. From then on, later calls on this
 * instance skip the native attempt.
 */
package org.apache.http.impl.auth;

import de.obvara.tools.yalf.api.Level;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.protocol.HttpContext;

/**
 * {@link AuthSchemeProvider} implementation that creates and initializes
 * {@link NTLMScheme} instances.
 */
public class NativeNTLMSchemeProvider implements AuthSchemeProvider {

	private boolean nativeFailed = false;

	public AuthScheme create(final HttpContext context) {
		if (!nativeFailed) {
			try {
				NativeNTLMEngineImpl engine = new NativeNTLMEngineImpl();
				PACKAGE.Log.log(Level.DEBUG, "native NTLM engine created");
				return new NTLMScheme(engine);
			} catch (Throwable t) {
				PACKAGE.Log.log(Level.WARN,
						"error initializing native NTLM engine", t);
				nativeFailed = true;
			}
		}
		return new NTLMScheme();
	}

}
