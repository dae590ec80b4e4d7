package de.obvara.security.smartcard.explorer;

/**
 * TODO.
 */
public class CardFileContent {
}
