package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public interface IDecryptApplication extends de.obvara.security.smartcard.model.app.ICardHolderApplication {
}
