package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;

import java.util.Collection;

/**
 * A card application: one function of a card (file system, signature, PIN management ...)
 * working on a card connection for a card product.
 */
public interface ICardApplication {

	/**
	 * Authenticates (PIN verification) as the application requires.
	 */
	public void authenticate() throws CardApplicationException;

	public ICardApplicationInfo getCardApplicationInfo();

	public ICardConnection getCardConnection();

	public ICardProduct getCardProduct();

	public IPasswordProvider getPasswordProvider();

	/**
	 * How many operations one authentication allows (-1 for any).
	 */
	public int getRestrictionCount();

	public Collection<IPinInfo> getSupportedPinInfos();

	/**
	 * In CardApplicationAdapter this throws when the configuration names a directory or a pin that
	 * the card info does not know.
	 */
	public void initialize() throws CardApplicationException;

	/**
	 * Secure PIN entry is never used.
	 */
	public boolean isDisableSPE();

	/**
	 * Secure PIN entry is required.
	 */
	public boolean isEnforceSPE();

	/**
	 * Resets the security state (verified PINs) of the application.
	 */
	public void reset() throws CardApplicationException;

	/**
	 * A PIN to use instead of asking the user.
	 */
	public void setAuthenticationPin(Secret authenticationPin);

	/**
	 * A template for the authentication prompt.
	 */
	public void setAuthenticationPrompt(String authenticationPrompt);

	/**
	 * CardApplicationAdapter checks enforcement before disabling, so when both flags are set,
	 * enforcement wins.
	 */
	public void setDisableSPE(boolean disableSPE);

	public void setEnforceSPE(boolean enforceSPE);

	/**
	 * When no provider is set, CardApplicationAdapter asks the security environment's provider
	 * when it queries the PIN.
	 */
	public void setPasswordProvider(IPasswordProvider passwordProvider);
}
