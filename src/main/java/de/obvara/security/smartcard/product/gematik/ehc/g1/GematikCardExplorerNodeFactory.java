/*
 * Contributes gematik nodes to the card explorer. install registers the factory with
 * CardExplorerNode when the @PostConstruct hook runs. From then on, each connection whose card
 * product id starts with "gematik.ehc.g1" gets a GematikEHCNode.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.explorer.CardExplorer;
import de.obvara.security.smartcard.explorer.CardExplorerNode;
import de.obvara.security.smartcard.explorer.CardExplorerNodeFactory;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import javax.annotation.PostConstruct;

public class GematikCardExplorerNodeFactory extends CardExplorerNodeFactory {

    @PostConstruct
    public void install() {
        CardExplorerNode.registerFactory(this);
    }

    @Override
    public CardExplorerNode createCardExplorerNode(CardExplorer cardExplorer, ICardConnection cardConnection) {
        try {
            ICardProduct cardProduct = CardProductTools.getCardProduct(cardConnection);
            // Returning null declines the connection. This happens for no product, a different
            // product id, or a failure while looking up the product.
            if (cardProduct == null || !cardProduct.getId().startsWith("gematik.ehc.g1")) {
                return null;
            }
            return new GematikEHCNode(cardExplorer, cardConnection);
        } catch (CardApplicationException e) {
            return null;
        }
    }
}
