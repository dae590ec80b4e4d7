package de.obvara.tr3110.asn1;

/**
 * TODO.
 */
public class PublicKeyReference extends de.obvara.asn1.model.ASN1Based {
}
