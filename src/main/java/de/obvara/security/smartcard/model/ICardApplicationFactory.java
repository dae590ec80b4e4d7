/*
 * Declares one generic call that yields a card application of the requested type for a card
 * connection.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Creates card applications for a connection.
 */
public interface ICardApplicationFactory {

	public <T extends ICardApplication> T createCardApplication(ICardConnection connection, Class<T> type)
			throws CardApplicationException;
}
