package de.obvara.security.smartcard.model.app;

/**
 * TODO.
 */
public class CardHolderCertificateDetector {
}
