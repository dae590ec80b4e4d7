package de.obvara.security.smartcard.product.dtrust.v34;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * A card product for D-Trust 3.4
 */
public class CardProduct extends Pkcs15CardProduct {

	/**
	 * Runs after the base class has built the card info, then patches PIN entries that are found.
	 * A PIN entry that is absent is skipped without error.
	 */
	@Override
	public void accepted(ICardProductFactory factory, ICardConnection connection)
			throws CardApplicationException {
		super.accepted(factory, connection);

		// Sets transport length 5 and reference 0x81 on entry "PIN.@01" on top of what the base
		// class read.
		PinInfo pinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@01");
		if (pinInfo != null) {
			pinInfo.setTransportLength(5);
			pinInfo.setReference(0x81);
		}
		// Entry "PIN.@0A" is marked fixed and reset-retry-counter-only, so it can only be used to
		// reset the retry counter.
		pinInfo = (PinInfo) getCardInfo().lookupPinInfo("PIN.@0A");
		if (pinInfo != null) {
			pinInfo.setReference(0x8a);
			pinInfo.setFixed(true);
			pinInfo.setResetRetryCounterOnly(true);
		}
	}

	/*
	 * The restriction count is deduced from the user consent flag of the
	 * private key object 0x12. No key means a single signature, no user
	 * consent means no limit.
	 */
	@Override
	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {

		// The variable name refers to the key looked up by ID 0x12; a missing key limits the card
		// to one signature, and a null consent means -1 (no limit).
		PrivateKeyObject keyA016 = (PrivateKeyObject) getPkcs15Structure().getP15PrivateKeyObjectDirectory()
				.getObject(new byte[] { 0x12 });
		if (keyA016 == null) {
			return 1;
		}
		if (keyA016.getCommonObjectAttributes().getUserConsent() == null) {
			return -1;
		}
		return keyA016.getCommonObjectAttributes().getUserConsent().intValue();
	}

	@Override
	public boolean isMulticard() {
		return false;
	}
}
