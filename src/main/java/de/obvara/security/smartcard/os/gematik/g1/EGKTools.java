package de.obvara.security.smartcard.os.gematik.g1;

/**
 * TODO.
 */
public class EGKTools {
}
