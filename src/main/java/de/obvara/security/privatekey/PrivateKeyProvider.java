/*
 * Holds one process-wide IPrivateKeyProvider in a static field. set replaces it and get reads it,
 * installing a NullPrivateKeyProvider lazily when none was set.
 */
package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * Global access to the active {@link IPrivateKeyProvider}.
 * 
 */
public class PrivateKeyProvider {

	private static IPrivateKeyProvider ACTIVE;

	public static IPrivateKeyProvider get() {
		if (ACTIVE == null){
			// After set(null), the next get installs a fresh NullPrivateKeyProvider again.
			ACTIVE = new NullPrivateKeyProvider();
		}
		return ACTIVE;
	}

	public static void set(IPrivateKeyProvider provider) {
		ACTIVE = provider;
	}

	/**
	 * hasPrivateKey is always false, so lookupKeyProvider finds no provider through this one.
	 */
	public static class NullPrivateKeyProvider implements IPrivateKeyProvider {

		@Override
		public PrivateKey getPrivateKey(
				IX509PublicKeyCertificate certificate,
				IPasswordProvider passwordProvider)
				throws UnrecoverableKeyException, IOException {
			return null;
		}

		@Override
		public String getProviderName() {
			return "BC";
		}

		@Override
		public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
			return false;
		}
		
	}
}
