package de.obvara.security.smartcard.model;

/**
 * TODO.
 */
public class CardHolderCertificate extends CardCertificate implements ICardHolderCertificate {
}
