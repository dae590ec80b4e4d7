package de.obvara.security.smartcard.common;

/**
 * TODO.
 */
public class PinCodecFormat2 extends CommonPinCodec {
}
