package de.obvara.tr3110.pace;

/**
 * TODO.
 */
public interface IPaceApplication extends de.obvara.security.smartcard.model.ICardApplication {
}
