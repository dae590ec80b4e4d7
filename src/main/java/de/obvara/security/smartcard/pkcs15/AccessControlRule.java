package de.obvara.security.smartcard.pkcs15;

/**
 * TODO.
 */
public class AccessControlRule extends de.obvara.asn1.model.ASN1Based {
}
