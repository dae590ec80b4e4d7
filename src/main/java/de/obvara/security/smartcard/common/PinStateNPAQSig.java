package de.obvara.security.smartcard.common;

/**
 * TODO.
 */
public class PinStateNPAQSig extends PinState {
}
