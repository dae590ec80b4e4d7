package de.obvara.ais;

/**
 * Currently the prepared interface which the receiver of the consent URL must implement and register with the
 * {@link ConsentProvider} listener.
 */
public interface IConsentProvider {

	/**
	 * Implicitly or explicitly release the consent provider.
	 */
	public void close();

	/**
	 * In case a consent URL is available; it will be passed to the active consent provider's
	 * {@link #requestConsent(String) requestConsent} method. Therefrom consuming clients can react on the URL and
	 * display it accordingly.
	 * 
	 * @param consentUrl
	 *            The consent URL returned by the server.
	 */
	public void requestConsent(String consentUrl);

}
