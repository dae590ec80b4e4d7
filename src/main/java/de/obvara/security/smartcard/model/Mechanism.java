package de.obvara.security.smartcard.model;

/**
 * TODO.
 */
public class Mechanism implements IMechanism {
}
