package de.obvara.security.smartcard.app.filesystem;

/**
 * TODO.
 */
public abstract class AbstractCardManagementApp extends de.obvara.security.smartcard.model.app.CardApplicationAdapter {
}
