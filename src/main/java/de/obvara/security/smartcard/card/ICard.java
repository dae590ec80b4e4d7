package de.obvara.security.smartcard.card;

/**
 * TODO.
 */
public interface ICard {
}
