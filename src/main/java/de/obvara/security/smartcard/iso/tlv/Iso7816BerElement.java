package de.obvara.security.smartcard.iso.tlv;

/**
 * TODO.
 */
public class Iso7816BerElement extends de.obvara.tools.tlv.common.TlvElement {
}
