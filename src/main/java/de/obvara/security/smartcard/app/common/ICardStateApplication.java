package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public interface ICardStateApplication extends de.obvara.security.smartcard.model.ICardApplication {
}
