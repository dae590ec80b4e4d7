package de.obvara.security.smartcard.model;

/**
 * TODO.
 */
public class CiCardProduct implements ICardProduct {
}
