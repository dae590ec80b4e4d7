package de.obvara.security.smartcard.model;

/**
 * TODO.
 */
public class CardHolderCertificateInfo extends CardCertificateInfo implements ICardHolderCertificateInfo {
}
