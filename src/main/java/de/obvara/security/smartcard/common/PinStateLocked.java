package de.obvara.security.smartcard.common;

/**
 * TODO.
 */
public class PinStateLocked extends PinState {
}
