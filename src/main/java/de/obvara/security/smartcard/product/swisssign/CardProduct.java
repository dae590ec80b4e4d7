package de.obvara.security.smartcard.product.swisssign;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * {@link ICardProduct} implementation for Swisssign. Since the cards are
 * Pkcs15Applications we derive from Pkcs15CardProduct.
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
		Pkcs15Structure pkcs15Structure = getCardInfo().getPkcs15Structure();
		String label = pkcs15Structure.getP15TokenInfo().getLabel();
		// The label check ignores case: a label containing "enterprise" means unrestricted (-1).
		// Every other label, including an empty one, gives 1.
		if (label.toLowerCase().contains("enterprise")) {
			return -1;
		}
		// all other cases: restricted
		return 1;

	}

}
