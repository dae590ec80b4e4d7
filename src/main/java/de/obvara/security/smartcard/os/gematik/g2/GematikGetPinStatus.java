package de.obvara.security.smartcard.os.gematik.g2;

/**
 * TODO.
 */
public class GematikGetPinStatus {
}
