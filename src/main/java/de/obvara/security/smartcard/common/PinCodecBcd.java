package de.obvara.security.smartcard.common;

/**
 * TODO.
 */
public class PinCodecBcd extends CommonPinCodec {
}
