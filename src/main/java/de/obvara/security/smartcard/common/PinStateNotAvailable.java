package de.obvara.security.smartcard.common;

/**
 * TODO.
 */
public class PinStateNotAvailable extends PinState {
}
