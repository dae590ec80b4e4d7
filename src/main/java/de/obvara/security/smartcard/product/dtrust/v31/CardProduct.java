/*
 * Card product that, once its base acceptance is done, adjusts pin entries looked up by name. It
 * marks the reset pin fixed, gives the signing pin a transport length and reference, and turns the
 * 0A pin into a fixed pin used only for resetting the retry counter. The qualified-signature
 * restriction comes from the user consent of the private key object with id 0x12. The product
 * never reports itself as a multicard.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

public class CardProduct extends Pkcs15CardProduct {
	
	
	@Override
	public void accepted(ICardProductFactory factory,
			ICardConnection connection) throws CardApplicationException {
		super.accepted(factory, connection);
		PinInfo pinTransportInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@11");
		PinInfo pinResetPinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@1A");
		// Each entry is null-checked, so a card without that pin is left as it is.
		if (pinResetPinInfo != null) {
			pinResetPinInfo.setFixed(true);
		}
		//
		PinInfo pinSignPinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@01");
		if (pinSignPinInfo != null) {
			pinSignPinInfo.setTransportLength(5);
			// Reference 0x81 replaces whatever the card info held for the signing pin.
			pinSignPinInfo.setReference(0x81);
		}
		// fixed pin that is only used to reset the retry counter
		PinInfo pinDummyPinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@0A");
		if (pinDummyPinInfo != null) {
			pinDummyPinInfo.setReference(0x8A);
			pinDummyPinInfo.setFixed(true);
			pinDummyPinInfo.setResetRetryCounterOnly(true);
		}
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		PrivateKeyObject keyObject = (PrivateKeyObject) getPkcs15Structure()
				.getP15PrivateKeyObjectDirectory().getObject(new byte[] { 0x12 }) ;
		if (keyObject == null) {
			// A card without that key object gets restriction 1.
			return 1;
		}
		if (keyObject.getCommonObjectAttributes().getUserConsent() == null) {
			// A key without user consent gives -1; otherwise the consent value is returned, so a
			// consent of 1 gives 1.
			return -1;
		}
		return keyObject.getCommonObjectAttributes().getUserConsent().intValue();
	}

	@Override
	public boolean isMulticard() {
		// Always false, whatever the token label; unlike the v20 product, it never checks the
		// label.
		return false;
	}

}
