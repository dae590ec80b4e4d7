package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Tells about the card terminal: vendor and versions.
 */
public interface ICardTerminalStateApplication {

	/**
	 * The PC/SC implementation falls back to "1.0" versions and "<unknown>" vendor when the
	 * terminal reports nothing.
	 */
	public CardTerminalState getCardTerminalState() throws CardApplicationException;
}
