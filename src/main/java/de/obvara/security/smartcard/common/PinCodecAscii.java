package de.obvara.security.smartcard.common;

/**
 * TODO.
 */
public class PinCodecAscii extends CommonPinCodec {
}
