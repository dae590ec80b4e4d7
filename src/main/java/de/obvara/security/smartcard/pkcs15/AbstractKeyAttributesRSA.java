package de.obvara.security.smartcard.pkcs15;

/**
 * TODO.
 */
public abstract class AbstractKeyAttributesRSA extends de.obvara.asn1.model.ASN1Based {
}
