package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public interface IAuthenticateApplication extends de.obvara.security.smartcard.model.app.ICardHolderApplication {
}
