package de.obvara.security.smartcard.model;

/**
 * TODO.
 */
public class CiFileSystem implements ICardFileSystem {
}
