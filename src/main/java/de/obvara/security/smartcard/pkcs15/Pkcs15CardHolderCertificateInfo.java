package de.obvara.security.smartcard.pkcs15;

/**
 * TODO.
 */
public class Pkcs15CardHolderCertificateInfo extends de.obvara.security.smartcard.model.CardHolderCertificateInfo {
}
