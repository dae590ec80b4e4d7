package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public interface IChangeCredentialApplication extends de.obvara.security.smartcard.model.ICardApplication {
}
