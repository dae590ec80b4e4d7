package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A card product: a kind of card recognized on a connection, with its content description
 * ({@link ICardInfo}), operating system and card applications.
 */
public interface ICardProduct extends ICardApplicationFactory, IResponseValidator {

	/**
	 * <code>true</code> when the card on <code>connection</code> is of this product.
	 */
	public boolean accept(ICardProductFactory factory, ICardConnection connection) throws CardApplicationException;

	/**
	 * The card holder certificate is one the product shows (placeholders may be hidden).
	 */
	public boolean acceptCardHolderCertificate(CardHolderCertificate certificate);

	/**
	 * Called once the product was chosen for the card on <code>connection</code>.
	 */
	public void accepted(ICardProductFactory factory, ICardConnection connection) throws CardApplicationException;

	/**
	 * Applications resolve pins, files, properties and extended APDU support through this
	 * description.
	 */
	public ICardInfo getCardInfo();

	/**
	 * CardApplicationAdapter obtains every command it sends from this system, and checkResponse
	 * from IResponseValidator then judges the answer.
	 */
	public ICardOperatingSystem getCardOperatingSystem();

	public ICardProductFactory getFactory();

	/**
	 * How many operations one authentication allows, -1 for any.
	 */
	public int getGlobalRestriction(ICardConnection connection) throws CardApplicationException;

	public String getId();

	public String getIssuer();

	public String getLabel();

	/**
	 * The product name (the label).
	 */
	public String getName();

	/**
	 * How many qualified signatures one authentication allows, -1 for any.
	 */
	public int getQSigRestriction(ICardConnection connection) throws CardApplicationException;
}
