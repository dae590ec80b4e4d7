package de.obvara.security.smartcard.explorer;

/**
 * TODO.
 */
public class BinaryViewer extends javax.swing.JPanel {
}
