package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import javax.swing.JPanel;

/**
 * A detail panel of the card explorer, showing one aspect of the card on a connection.
 */
public class CardDetailPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private ICardConnection cardConnection;

	private CardExplorer explorer;

	public CardDetailPanel() {
		super();
	}

	/**
	 * Called each time the panel is shown.
	 */
	public void eventShow() {
		// subclasses refresh their view
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	/**
	 * The product of the card, or <code>null</code> when it is not known.
	 */
	public ICardProduct getCardProduct() {
		// Looked up anew on each call; an unrecognized card and a lookup failure both give null.
		if (cardConnection == null) {
			return null;
		}
		try {
			return CardProductTools.getCardProduct(cardConnection);
		} catch (CardApplicationException e) {
			return null;
		}
	}

	public CardExplorer getExplorer() {
		return explorer;
	}

	/**
	 * The label of the panel in the explorer tree.
	 */
	public String getLabel() {
		// By default the panel's class name shows in the tree.
		return getClass().getSimpleName();
	}

	public void setCardConnection(ICardConnection cardConnection) {
		// Set by CardExplorerPanelNode when the node is built, before the panel is shown.
		this.cardConnection = cardConnection;
	}

	public void setExplorer(CardExplorer explorer) {
		this.explorer = explorer;
	}
}
