package de.obvara.security.smartcard.pkcs15;

/**
 * TODO.
 */
public class Pkcs15Structure {
}
