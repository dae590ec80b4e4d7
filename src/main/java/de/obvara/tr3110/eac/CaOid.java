package de.obvara.tr3110.eac;

/**
 * TODO.
 */
public class CaOid {
}
