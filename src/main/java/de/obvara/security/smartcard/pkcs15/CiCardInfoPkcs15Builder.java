package de.obvara.security.smartcard.pkcs15;

/**
 * TODO.
 */
public class CiCardInfoPkcs15Builder extends de.obvara.security.smartcard.model.CiCardInfoBuilder {
}
