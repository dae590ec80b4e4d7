package de.obvara.security.smartcard.model;

/**
 * TODO.
 */
public class CardCertificateInfo implements ICardCertificateInfo {
}
