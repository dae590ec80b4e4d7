package de.obvara.security.smartcard.app.filesystem;

/**
 * TODO.
 */
public abstract class CardFileSelector {
}
