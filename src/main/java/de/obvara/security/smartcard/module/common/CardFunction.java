package de.obvara.security.smartcard.module.common;

/**
 * TODO.
 */
public class CardFunction {
}
