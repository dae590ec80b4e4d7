package de.obvara.tr3110.asn1;

/**
 * TODO.
 */
public class CryptographicMechanismReference extends de.obvara.asn1.model.ASN1Based {
}
