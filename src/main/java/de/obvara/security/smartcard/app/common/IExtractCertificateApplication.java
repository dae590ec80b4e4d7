package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public interface IExtractCertificateApplication extends de.obvara.security.smartcard.model.ICardApplication {
}
