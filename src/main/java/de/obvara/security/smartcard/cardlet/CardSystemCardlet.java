package de.obvara.security.smartcard.cardlet;

/**
 * TODO.
 */
public abstract class CardSystemCardlet<R> {
}
