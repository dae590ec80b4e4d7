package de.obvara.security.smartcard.app.filesystem;

/**
 * TODO.
 */
public abstract class AbstractFileSystemApp extends de.obvara.security.smartcard.model.app.CardApplicationAdapter implements IFileSystemApplication {
}
