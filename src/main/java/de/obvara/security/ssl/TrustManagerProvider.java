/*
 * Holds the process-wide trust manager provider, lazily creating a DefaultTrustManagerProvider
 * under the class lock on the first get; set replaces it for later SSL contexts, and null restores
 * the default on the next get.
 */
package de.obvara.security.ssl;

public final class TrustManagerProvider {

	private static ITrustManagerProvider Active;

	protected static ITrustManagerProvider create() {
		return new DefaultTrustManagerProvider();
	}

	public static ITrustManagerProvider get() {
		synchronized (TrustManagerProvider.class) {
			if (Active == null) {
				Active = create();
			}
		}
		return Active;
	}

	public static void set(ITrustManagerProvider trustManagerProvider) {
		Active = trustManagerProvider;
	}

	private TrustManagerProvider() {
		super();
	}

}
