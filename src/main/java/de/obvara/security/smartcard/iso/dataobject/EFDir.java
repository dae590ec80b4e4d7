package de.obvara.security.smartcard.iso.dataobject;

/**
 * TODO.
 */
public class EFDir {
}
