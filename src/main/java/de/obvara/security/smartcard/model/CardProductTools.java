package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;

/**
 * Finds the card product of a connection. The product is kept with the card, so it is
 * recognized once per inserted card.
 */
public class CardProductTools {

	private static final Attribute ATTR_PRODUCT = new Attribute("cardProduct"); //$NON-NLS-1$

	/**
	 * The product of the card on <code>connection</code>, or <code>null</code> when no
	 * registered factory recognizes it.
	 */
	public static ICardProduct getCardProduct(ICardConnection connection) throws CardApplicationException {
		if (connection == null) {
			return null;
		}
		ICard card = connection.getCard();
		// The product is kept on the card when there is one, so it outlives single connections.
		// Without a card it is kept on the connection.
		ICardProduct product = (ICardProduct) (card == null ? connection.getAttribute(ATTR_PRODUCT)
				: card.getAttribute(ATTR_PRODUCT));
		if (product != null) {
			return product;
		}
		product = lookupCardProduct(connection);
		// A null result is not stored, so an unrecognized card is looked up again on every call.
		if (product != null) {
			if (card != null) {
				card.setAttribute(ATTR_PRODUCT, product);
			} else {
				connection.setAttribute(ATTR_PRODUCT, product);
			}
		}
		return product;
	}

	/**
	 * Asks every registered factory, in order, for a product.
	 */
	protected static ICardProduct lookupCardProduct(ICardConnection connection) throws CardApplicationException {
		// The first factory returning a product wins, so the factory order decides between
		// overlapping products.
		for (ICardProductFactory factory : CardProductOutlet.get().getCardProductFactories()) {
			ICardProduct product = factory.createCardProduct(connection);
			if (product != null) {
				return product;
			}
		}
		return null;
	}

	/**
	 * Forgets the product found for the card of <code>connection</code>.
	 */
	public static void resetCardProduct(ICardConnection connection) {
		// Both places are cleared, since either may hold the product.
		if (connection.getCard() != null) {
			connection.getCard().setAttribute(ATTR_PRODUCT, null);
		}
		connection.setAttribute(ATTR_PRODUCT, null);
	}

	private CardProductTools() {
	}
}
