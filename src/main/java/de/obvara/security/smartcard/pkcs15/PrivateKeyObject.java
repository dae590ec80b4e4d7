package de.obvara.security.smartcard.pkcs15;

/**
 * TODO.
 */
public abstract class PrivateKeyObject extends KeyObject {
}
