package de.obvara.security.smartcard.cardterminal;

/**
 * TODO.
 */
public interface ICardTerminalStateApplication extends de.obvara.security.smartcard.model.ICardApplication {
}
