package de.obvara.security.smartcard.cardterminal;

/**
 * TODO.
 */
public interface ICardTerminalProduct {
}
