package de.obvara.security.smartcard.cardlet;

/**
 * TODO.
 */
public abstract class CardConnectionCardlet<R> extends CardSystemCardlet<R> {
}
