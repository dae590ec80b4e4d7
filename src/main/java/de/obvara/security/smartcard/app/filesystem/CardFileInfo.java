package de.obvara.security.smartcard.app.filesystem;

/**
 * TODO.
 */
public interface CardFileInfo {
}
