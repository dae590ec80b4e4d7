package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public interface IVerifyCredentialApplication extends de.obvara.security.smartcard.model.ICardApplication {
}
