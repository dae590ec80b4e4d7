package de.obvara.ais;

/**
 * In case there is a valid consent provider registered, the AisSyncAsyncClient will send the consent URL to the
 * consent provider service.
 * 
 * Implementations can utilize this URL to create QR codes or send it via user interface.
 */
public class ConsentProvider {

	/**
	 * Process-wide and not synchronized. Set it before signing, since sign calls get() once for
	 * each request.
	 */
	private static IConsentProvider ACTIVE = new NullConsentProvider();

	public static IConsentProvider get() {
		return ACTIVE;
	}

	public static void set(IConsentProvider consentProvider) {
		// Passing null makes any later sign with a consent URL fail with a NullPointerException.
		ACTIVE = consentProvider;
	}

	private ConsentProvider() {
		// no instances allowed
		super();
	}

}
