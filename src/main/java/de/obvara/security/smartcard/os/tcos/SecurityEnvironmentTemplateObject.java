package de.obvara.security.smartcard.os.tcos;

/**
 * TODO.
 */
public class SecurityEnvironmentTemplateObject extends de.obvara.tools.tlv.common.TlvTemplateBasedObject {
}
