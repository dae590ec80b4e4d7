package de.obvara.security.smartcard.explorer;

/**
 * TODO.
 */
public abstract class CardDetailPanel extends javax.swing.JPanel {
}
