package de.obvara.security.smartcard.app.filesystem;

/**
 * TODO.
 */
public interface IFileSystemApplication extends de.obvara.security.smartcard.model.ICardApplication {
}
