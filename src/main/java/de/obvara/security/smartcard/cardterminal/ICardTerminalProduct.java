package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A kind of card terminal, offering its functions (PIN entry, state, PACE) as applications.
 */
public interface ICardTerminalProduct {

	/**
	 * The terminal application of <code>type</code> on <code>connection</code>.
	 */
	public <T> T createCardApplication(ICardConnection connection, Class<T> type) throws CardApplicationException;

	/**
	 * The product name, e.g. "SPR532", "ST2000", or "generic".
	 */
	public String getName();
}
