/*
 * Hooks a node type into the card explorer: after the container calls install, the registered
 * factory is asked for a node per card connection. It returns a GematikEHCNode only when the
 * connection's card product id starts with "gematik.ehc.g2", and null otherwise.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g2;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.explorer.CardExplorer;
import de.obvara.security.smartcard.explorer.CardExplorerNode;
import de.obvara.security.smartcard.explorer.CardExplorerNodeFactory;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import javax.annotation.PostConstruct;

public class GematikCardExplorerNodeFactory extends CardExplorerNodeFactory {

	@Override
	public CardExplorerNode createCardExplorerNode(CardExplorer explorer,
			ICardConnection connection) {
		try {
			ICardProduct product = CardProductTools.getCardProduct(connection);
			// A null product or any other id, for example one starting with "gematik.hpc.g1",
			// makes this factory decline the connection.
			if ((product == null) || !product.getId().startsWith("gematik.ehc.g2")) { //$NON-NLS-1$
				return null;
			}
			return new GematikEHCNode(explorer, connection);
		} catch (CardApplicationException e) {
			return null;
		}
	}

	@PostConstruct
	public void install() {
		// Registration happens only through this PostConstruct callback, so an instance the
		// container does not manage is never consulted.
		CardExplorerNode.registerFactory(GematikCardExplorerNodeFactory.this);
	}
}
