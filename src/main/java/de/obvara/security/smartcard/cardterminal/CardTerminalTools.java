package de.obvara.security.smartcard.cardterminal;

/**
 * TODO.
 */
public class CardTerminalTools {
}
