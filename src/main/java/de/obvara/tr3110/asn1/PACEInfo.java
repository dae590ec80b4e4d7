package de.obvara.tr3110.asn1;

/**
 * TODO.
 */
public class PACEInfo extends SecurityInfo {
}
