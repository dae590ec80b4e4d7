package de.obvara.security.smartcard.model;

/**
 * TODO.
 */
public interface ICardFileSystem {
}
