package de.obvara.security.smartcard.explorer;

/**
 * TODO.
 */
public abstract class CardExplorerNode {
}
