package de.obvara.security.smartcard.iso.sm;

/**
 * TODO.
 */
public class SecureMessagingSender {
}
