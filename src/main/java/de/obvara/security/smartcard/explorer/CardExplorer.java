package de.obvara.security.smartcard.explorer;

/**
 * TODO.
 */
public class CardExplorer extends javax.swing.JPanel {
}
