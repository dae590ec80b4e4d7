package de.obvara.security.smartcard.iso.tlv;

/**
 * TODO.
 */
public class Iso7816SimpleInputStream extends de.obvara.tools.tlv.common.TlvInputStream {
}
