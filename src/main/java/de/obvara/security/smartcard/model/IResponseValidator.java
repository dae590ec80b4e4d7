package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Checks a card response and raises the exception its status word stands for.
 */
public interface IResponseValidator {

	/**
	 * Returns normally only for an accepted response; callers take a normal return as success.
	 */
	public void checkResponse(RequestAPDU request, ResponseAPDU response) throws CardApplicationException;
}
