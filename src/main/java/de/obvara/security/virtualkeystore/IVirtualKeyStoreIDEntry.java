package de.obvara.security.virtualkeystore;

/**
 * An entry that holds both a certificate and a private key.
 */
public interface IVirtualKeyStoreIDEntry extends IVirtualKeyStoreEntry, IPrivateKeySupport {
}
