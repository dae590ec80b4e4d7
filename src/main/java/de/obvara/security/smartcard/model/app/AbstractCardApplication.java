package de.obvara.security.smartcard.model.app;

/**
 * TODO.
 */
public abstract class AbstractCardApplication implements de.obvara.security.smartcard.model.ICardApplication {
}
