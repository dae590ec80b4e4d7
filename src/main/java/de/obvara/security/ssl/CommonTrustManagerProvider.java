/*
 * Builds one trust manager lazily and reuses it afterwards. On the first call it chains the JDK
 * default trust managers, when enabled, ahead of the subclass's own manager, so a chain the system
 * store trusts is accepted before the subclass's manager is consulted. setIncludeDefault only has
 * an effect if it is called before that first build.
 */
package de.obvara.security.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public abstract class CommonTrustManagerProvider implements
		ITrustManagerProvider {

	private X509TrustManager trustManager;
	private boolean includeDefault = true;

	protected CommonTrustManagerProvider() {
		super();
	}

	protected abstract X509TrustManager basicCreateTrustManager()
			throws GeneralSecurityException;

	protected X509TrustManager createTrustManager() throws GeneralSecurityException {
		if (trustManager == null) {
			TrustManagerBuilder builder = TrustManagerBuilder.get();
			if (isIncludeDefault()) {
				builder.addDefault();
			}
			builder.add(basicCreateTrustManager());
			trustManager = builder.build();
		}
		return trustManager;
	}

	@Override
	public TrustManager[] createTrustManagers() throws GeneralSecurityException {
		return new TrustManager[] { createTrustManager() };
	}

	public boolean isIncludeDefault() {
		return includeDefault;
	}
	
	public void setIncludeDefault(boolean includeDefault) {
		this.includeDefault = includeDefault;
	}

}
