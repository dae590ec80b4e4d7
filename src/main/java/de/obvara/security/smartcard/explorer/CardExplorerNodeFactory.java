package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;

/**
 * Contributes a node to the card explorer tree for the cards it knows (registered with
 * {@link CardExplorerNode#registerFactory}).
 */
public abstract class CardExplorerNodeFactory {

	/**
	 * Registration compares factories with equals(), so a duplicate registration is ignored.
	 */
	protected CardExplorerNodeFactory() {
		super();
	}

	/**
	 * The node for the card on <code>cardConnection</code>, or <code>null</code>.
	 */
	public abstract CardExplorerNode createCardExplorerNode(CardExplorer cardExplorer, ICardConnection cardConnection);
}
