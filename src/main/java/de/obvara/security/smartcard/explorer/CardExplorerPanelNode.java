package de.obvara.security.smartcard.explorer;

/**
 * TODO.
 */
public class CardExplorerPanelNode extends CardExplorerNode {
}
