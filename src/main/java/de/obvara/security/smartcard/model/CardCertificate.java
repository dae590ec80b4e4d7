package de.obvara.security.smartcard.model;

/**
 * TODO.
 */
public class CardCertificate implements ICardCertificate {
}
