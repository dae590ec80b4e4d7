package de.obvara.security.smartcard.common;

/**
 * TODO.
 */
public class PinStateActive extends PinState {
}
