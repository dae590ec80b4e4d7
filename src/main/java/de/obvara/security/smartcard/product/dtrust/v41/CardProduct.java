package de.obvara.security.smartcard.product.dtrust.v41;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * A card product for D-Trust Sign card 4.1
 */
public class CardProduct extends Pkcs15CardProduct {

	@Override
	public void accepted(ICardProductFactory factory, ICardConnection connection)
			throws CardApplicationException {
		super.accepted(factory, connection);

		// Entries "PIN.@03" and "PIN.@04" are moved to the root directory, so the PIN state check
		// selects ROOT before VERIFY.
		PinInfo pinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@03");
		if (pinInfo != null) {
			pinInfo.setDirectory(CardFilePath.ROOT);
		}
		pinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@04");
		if (pinInfo != null) {
			pinInfo.setDirectory(CardFilePath.ROOT);
			// "PIN.@04" can only reset the retry counter.
			pinInfo.setFixed(true);
			pinInfo.setResetRetryCounterOnly(true);
		}
		// "PIN.@07" is used only when "PIN.@02" is absent, and only that one entry gets transport
		// length 5.
		pinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@02");
		if (pinInfo == null) {
			pinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@07");
		}
		if (pinInfo != null) {
			pinInfo.setTransportLength(5);
		}
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
		//
		// the restriction is inferred from the token label: a standard card
		// allows a single signature, a multicard has no limit and the M100
		// version is restricted to 100 signatures

		String sType = getPkcs15Structure().getP15TokenInfo().getLabel();
		if (sType == null) {
			return 1;
		}
		// The checks run in order, so a label containing both "Std." and "M100" gives 1. An
		// unknown label also gives 1.
		if (sType.contains("Std.")) {
			return 1;
		}
		if (sType.contains("Multi")) {
			return -1;
		}
		if (sType.contains("M100")) {
			return 100;
		}
		return 1;
	}
}
