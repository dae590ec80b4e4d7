package de.obvara.security.smartcard.cardterminal;

/**
 * TODO.
 */
public interface IPinEntryApplication extends de.obvara.security.smartcard.model.ICardApplication {
}
