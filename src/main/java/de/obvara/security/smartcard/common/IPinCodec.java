package de.obvara.security.smartcard.common;

/**
 * TODO.
 */
public interface IPinCodec {
}
