package de.obvara.security.smartcard.common;

/**
 * TODO.
 */
public class PinStateInactive extends PinState {
}
