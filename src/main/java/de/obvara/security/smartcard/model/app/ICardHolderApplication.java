package de.obvara.security.smartcard.model.app;

/**
 * TODO.
 */
public interface ICardHolderApplication extends de.obvara.security.smartcard.model.ICardApplication {
}
