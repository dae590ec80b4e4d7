package de.obvara.tr3110.ri;

/**
 * TODO.
 */
public class RiOid {
}
