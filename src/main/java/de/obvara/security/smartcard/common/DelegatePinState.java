package de.obvara.security.smartcard.common;

/**
 * TODO.
 */
public class DelegatePinState extends PinState {
}
