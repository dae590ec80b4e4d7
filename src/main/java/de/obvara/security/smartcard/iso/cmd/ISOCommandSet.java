package de.obvara.security.smartcard.iso.cmd;

/**
 * TODO.
 */
public class ISOCommandSet {
}
