package de.obvara.security.smartcard.model;

/**
 * TODO.
 */
public abstract class CommonCardOperatingSystem implements ICardOperatingSystem {
}
