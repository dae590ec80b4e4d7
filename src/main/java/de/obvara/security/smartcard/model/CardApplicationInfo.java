package de.obvara.security.smartcard.model;

/**
 * TODO.
 */
public class CardApplicationInfo implements ICardApplicationInfo {
}
