package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Recognizes one card product: creates the product for a connection when the card matches.
 */
public interface ICardProductFactory {

	/**
	 * The product for the card on <code>connection</code>, or <code>null</code> when the card
	 * is not of this product.
	 */
	public ICardProduct createCardProduct(ICardConnection connection) throws CardApplicationException;

	/**
	 * The resource describing the product.
	 */
	public String getCardInfoFile();

	/**
	 * Identifies the factory, separately from the card info resource it reads.
	 */
	public String getId();
}
