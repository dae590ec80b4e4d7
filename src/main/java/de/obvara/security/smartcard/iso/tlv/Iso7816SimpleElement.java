package de.obvara.security.smartcard.iso.tlv;

/**
 * TODO.
 */
public class Iso7816SimpleElement extends de.obvara.tools.tlv.common.TlvElement {
}
