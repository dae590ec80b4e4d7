package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public interface ISignApplication extends de.obvara.security.smartcard.model.app.ICardHolderApplication {
}
