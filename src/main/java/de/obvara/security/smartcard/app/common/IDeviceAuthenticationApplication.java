package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Mutual device authentication of card and terminal (GET CHALLENGE, INTERNAL and EXTERNAL AUTHENTICATE).
 */
public interface IDeviceAuthenticationApplication extends ICardApplication {

	/**
	 * Sends the terminal's authentication cryptogram.
	 */
	public void externalAuthenticate(byte[] cryptogram) throws CardApplicationException;

	/**
	 * A random challenge of <code>length</code> bytes from the card.
	 */
	public byte[] getChallenge(int length) throws CardApplicationException;

	/**
	 * The card's authentication cryptogram for <code>data</code> (expected length
	 * <code>length</code>).
	 */
	public byte[] internalAuthenticate(byte[] data, int length) throws CardApplicationException;
}
