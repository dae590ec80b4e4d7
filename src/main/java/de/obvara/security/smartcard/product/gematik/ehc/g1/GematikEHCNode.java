/*
 * Explorer tree node labelled "gematik ehc". Its children are the base-class children followed by
 * three panel nodes for the EF.PD, EF.VD and second EF.VD views.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.explorer.CardExplorer;
import de.obvara.security.smartcard.explorer.CardExplorerNode;
import de.obvara.security.smartcard.explorer.CardExplorerPanelNode;

public class GematikEHCNode extends CardExplorerNode {

	public GematikEHCNode(CardExplorer explorer, ICardConnection connection) {
		super(explorer, connection);
		setLabel("gematik ehc");
	}

	@Override
	protected void basicCreateChildren() {
		// Base children are added first, then the three data panels in the order EF.PD, EF.VD,
		// second EF.VD.
		super.basicCreateChildren();
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new EFPDPanel()));
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new EFVDPanel()));
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new EFGVDPanel()));

	}
}
