package de.obvara.security.smartcard.model;

/**
 * TODO.
 */
public class CiFile implements ICardFile {
}
