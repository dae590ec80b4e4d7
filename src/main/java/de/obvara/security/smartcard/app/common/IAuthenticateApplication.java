package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.util.Collection;

/**
 * Signs authentication challenges with a card holder key.
 */
public interface IAuthenticateApplication extends ICardHolderApplication {

	/**
	 * Name of the key algorithm, e.g. "ECDSA".
	 */
	public String getEncryptionAlgorithmName();

	/**
	 * The longest challenge the key can sign.
	 */
	public int getMaximumChallengeLength();

	public Collection<String> getSupportedEncryptionAlgorithmNames();

	/**
	 * Returns the card's signature over challenge.
	 */
	public byte[] sign(byte[] challenge) throws CardApplicationException;
}
