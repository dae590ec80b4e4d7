package de.obvara.security.smartcard.product.tctrust;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * {@link ICardProduct} implementation for TC-Trust. Since the cards are Pkcs15Applications
 * we derive from Pkcs15CardProduct.
 * 
 */
public class CardProduct extends Pkcs15CardProduct {

	/**
	 * Create a Pkcs15Structure based algorithm to analyse if the card is QSig capable.
	 * This overrides the default behaviour of AbstractCardProduct.
	 * 
	 * @param connection
	 * @return int detected QSig Mode
	 * @throws CardApplicationException
	 *             in case of an error
	 */
	@Override
	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
		// Unlimited cards are unrestricted (-1); every other card is restricted (1).
		if (isMultiCard()) {
			return -1;
		}
		return 1;

	}

	/**
	 * Check whether this is a special unlimited signature license card.
	 * 
	 * @return
	 */
	public boolean isMultiCard() {
		Pkcs15Structure pkcs15Structure = getCardInfo().getPkcs15Structure();
		String label = pkcs15Structure.getP15TokenInfo().getLabel();
		// Ignores case: any token label containing "unlimited" marks the card as unlimited.
		if (label.toLowerCase().contains("unlimited")) {
			return true;
		}
		return false;
	}
}
