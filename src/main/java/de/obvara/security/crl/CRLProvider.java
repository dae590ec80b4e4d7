package de.obvara.security.crl;

import de.obvara.security.crl.common.LocalCRLProvider;
import de.obvara.security.crl.common.OnlineCRLProvider;

/**
 * Access to the application's {@link ICRLProvider}. Unless set otherwise, CRLs are fetched
 * from their distribution points and kept in a local cache until their next update.
 */
public class CRLProvider {

	private static ICRLProvider Active;

	public static synchronized ICRLProvider get() {
		// Built on first use unless set before; the local provider gets the online provider as its
		// delegate.
		if (Active == null) {
			LocalCRLProvider provider = new LocalCRLProvider();
			provider.addDelegateProvider(new OnlineCRLProvider());
			Active = provider;
		}
		return Active;
	}

	/**
	 * A null provider makes the next get build the default again.
	 */
	public static synchronized void set(ICRLProvider provider) {
		Active = provider;
	}

	private CRLProvider() {
	}
}
