/*
 * Chains a DefaultTrustManager, which accepts only chains whose validation result is valid, after
 * the JDK default managers unless those are disabled.
 */
package de.obvara.security.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.X509TrustManager;

public class DefaultTrustManagerProvider extends CommonTrustManagerProvider {

	@Override
	protected X509TrustManager basicCreateTrustManager()
			throws GeneralSecurityException {
		return new DefaultTrustManager();
	}

}
