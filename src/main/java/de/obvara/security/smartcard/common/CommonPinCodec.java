package de.obvara.security.smartcard.common;

/**
 * TODO.
 */
public abstract class CommonPinCodec implements IPinCodec {
}
