package de.obvara.security.smartcard.module.js;

/**
 * TODO.
 */
public class JCardTools {
}
