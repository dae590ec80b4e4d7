package de.obvara.tr3110.common;

/**
 * TODO.
 */
public class TerminalRole extends de.obvara.asn1.model.ASN1Based {
}
