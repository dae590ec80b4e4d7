package de.obvara.tr3110.asn1;

/**
 * TODO.
 */
public class PublicKey extends de.obvara.asn1.model.ASN1Based {
}
