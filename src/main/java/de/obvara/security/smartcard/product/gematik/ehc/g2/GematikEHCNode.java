/*
 * Explorer tree node labelled "gematik ehc" whose children, besides those from the superclass, are
 * three panel nodes sharing its explorer and card connection, wrapping EFPDPanel, EFVDPanel and
 * EFGVDPanel.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g2;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.explorer.CardExplorer;
import de.obvara.security.smartcard.explorer.CardExplorerNode;
import de.obvara.security.smartcard.explorer.CardExplorerPanelNode;

/**
 * The explorer node for a gematik ehc card.
 */
public class GematikEHCNode extends CardExplorerNode {

	public GematikEHCNode(CardExplorer explorer, ICardConnection cardConnection) {
		super(explorer, cardConnection);
		setLabel("gematik ehc"); //$NON-NLS-1$
	}

	@Override
	protected void basicCreateChildren() {
		// Superclass children are added first, so the three panel nodes follow them in this fixed
		// order.
		super.basicCreateChildren();
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
				new EFPDPanel()));
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
				new EFVDPanel()));
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
				new EFGVDPanel()));

	}
}
