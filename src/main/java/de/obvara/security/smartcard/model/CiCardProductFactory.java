package de.obvara.security.smartcard.model;

/**
 * TODO.
 */
public class CiCardProductFactory implements ICardProductFactory {
}
