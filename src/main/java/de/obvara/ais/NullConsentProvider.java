package de.obvara.ais;

/**
 * A null consent provider just logs a warning.
 * 
 */
public class NullConsentProvider implements IConsentProvider {

	/**
	 * Does nothing, because this provider holds no resources.
	 */
	@Override
	public void close() {
		// do not release anything
	}

	@Override
	public void requestConsent(String consentUrl) {
		// Used when no real provider is registered. The user never sees the URL, so the signature
		// can only finish by timing out.
		PACKAGE.Log.warn("Cannot request consent for URL {}", consentUrl);
	}

}
