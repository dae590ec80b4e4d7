package de.obvara.security.smartcard.common;

/**
 * TODO.
 */
public class PinStateTransport extends PinState {
}
