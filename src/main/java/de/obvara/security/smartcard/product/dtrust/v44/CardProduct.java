/*
 * Adjusts the PIN entries of the card info after the base PKCS#15 acceptance has run, and derives
 * the signature restriction value from the token label. accepted calls the base class first and
 * only then looks up and edits the PIN entries. Any PIN that is not found is skipped without
 * error.
 */
package de.obvara.security.smartcard.product.dtrust.v44;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

public class CardProduct extends Pkcs15CardProduct {

	@Override
	public void accepted(ICardProductFactory cardProductFactory, ICardConnection cardConnection)
			throws CardApplicationException {
		super.accepted(cardProductFactory, cardConnection);

		PinInfo pinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@03");
		if (pinInfo != null) {
			pinInfo.setDirectory(CardFilePath.ROOT);
		}

		// PIN.@04 is bound to the root directory like PIN.@03, and is also marked fixed and
		// limited to resetting the retry counter.
		pinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@04");
		if (pinInfo != null) {
			pinInfo.setDirectory(CardFilePath.ROOT);
			pinInfo.setFixed(true);
			pinInfo.setResetRetryCounterOnly(true);
		}

		// PIN.@02 is preferred, and PIN.@07 is used only when PIN.@02 is absent. Whichever one is
		// found gets a transport length of 5.
		pinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@02");
		if (pinInfo == null) {
			pinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@07");
		}
		if (pinInfo != null) {
			pinInfo.setTransportLength(5);
		}

	}

	/**
	 * A default strategy block for creating the c_restriction field (< 0 no restriction, 0 none, > 1 counterfield, > 1000 - 1000
	 * => constant).
	 * 
	 * @param cardConnection
	 *            The connection for requests to the card.
	 *            
	 * @return The created c_restriction field
	 * @throws CardApplicationException
	 */
	@Override
	protected int createQSigRestriction(ICardConnection cardConnection) throws CardApplicationException {
		// The checks run in order, so the first match wins. A label with both "Std." and "Multi"
		// gives 1, "Multi" alone gives -1 (no restriction), and "M100" gives 100. A null or
		// unmatched label gives 1.
		String label = getPkcs15Structure().getP15TokenInfo().getLabel();
		if (label == null) {
			return 1;
		}
		if (label.contains("Std.")) {
			return 1;
		}
		if (label.contains("Multi")) {
			return -1;
		}
		if (label.contains("M100")) {
			return 100;
		}
		return 1;
	}

}
