package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public interface IPinStateApplication extends de.obvara.security.smartcard.model.ICardApplication {
}
