package de.obvara.security.smartcard.explorer;

/**
 * TODO.
 */
public class BinaryMultiViewer extends javax.swing.JPanel {
}
