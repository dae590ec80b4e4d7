package de.obvara.security.smartcard.card;

/**
 * The card system: the card terminals (readers) reachable on this machine.
 */
public interface ICardSystem {

	/**
	 * The card terminals currently known; an empty array when none is reachable.
	 */
	public ICardTerminal[] getCardTerminals();
}
