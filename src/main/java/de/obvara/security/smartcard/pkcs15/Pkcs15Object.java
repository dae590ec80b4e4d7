package de.obvara.security.smartcard.pkcs15;

/**
 * TODO.
 */
public abstract class Pkcs15Object extends de.obvara.asn1.model.ASN1Based {
}
