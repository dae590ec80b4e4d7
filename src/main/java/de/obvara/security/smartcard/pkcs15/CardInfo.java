package de.obvara.security.smartcard.pkcs15;

/**
 * TODO.
 */
public class CardInfo extends de.obvara.asn1.model.ASN1Based {
}
