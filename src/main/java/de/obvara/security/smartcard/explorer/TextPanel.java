package de.obvara.security.smartcard.explorer;

/**
 * TODO.
 */
public class TextPanel extends CardDetailPanel {
}
