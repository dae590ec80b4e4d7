package de.obvara.security.smartcard.card;

/**
 * TODO.
 */
public abstract class CommonCardTransmitter implements ICardTransmitter {
}
