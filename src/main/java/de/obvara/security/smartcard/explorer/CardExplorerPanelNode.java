/*
 * A tree node that shows a given detail panel. The constructor hands the panel the node's card
 * connection and explorer, then uses the panel's label as the node label.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;

/**
 * A leaf of the card explorer tree showing a detail panel.
 */
public class CardExplorerPanelNode extends CardExplorerNode {

	private static final long serialVersionUID = 1L;

	private final CardDetailPanel panel;

	/**
	 * The panel gets the connection and explorer before its label is read. The label is copied
	 * once, here.
	 */
	public CardExplorerPanelNode(CardExplorer explorer, ICardConnection cardConnection, CardDetailPanel panel) {
		super(explorer, cardConnection);
		this.panel = panel;
		panel.setCardConnection(cardConnection);
		panel.setExplorer(explorer);
		setLabel(panel.getLabel());
	}

	/**
	 * The explorer shows this panel when the node is chosen; it is the same instance that was
	 * passed in.
	 */
	@Override
	public CardDetailPanel getPanel() {
		return panel;
	}
}
