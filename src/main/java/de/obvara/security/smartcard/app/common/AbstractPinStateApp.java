package de.obvara.security.smartcard.app.common;

/**
 * TODO.
 */
public abstract class AbstractPinStateApp extends de.obvara.security.smartcard.model.app.CardApplicationAdapter implements IPinStateApplication {
}
