package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * A public key certificate read from a card.
 */
public interface ICardPublicKeyCertificate extends ICardCertificate, IX509PublicKeyCertificate {
}
