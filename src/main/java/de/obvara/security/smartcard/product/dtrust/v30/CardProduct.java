/*
 * Card product that, once accepted, reads the card serial number and derives a small type code
 * from two of its nibbles; the four is-checks compare against that code. Both the global and the
 * qualified-signature restriction are the card's security status evaluation counter for a named
 * pin, read through the Starcos 3.4 helpers. If the pin entry is missing, the restriction is 1.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v34.Starcos34Tools;

/**
 * The card product for D-Trust card version 3.0
 * 
 */
public class CardProduct extends CiCardProduct {

	/**
	 * 0 until accepted. It stays 0 if the serial is shorter than 6 bytes, and becomes 1 if reading
	 * the serial fails.
	 */
	private int cardType;

	public CardProduct() {
		super();
		cardType = 0;
	}

	@Override
	public void accepted(ICardProductFactory factory, ICardConnection connection)
			throws CardApplicationException {
		super.accepted(factory, connection);
		// the card type (advanced, standard, multi, batch) is derived from a
		// part of the serial number
		try {
			byte[] serialNumber = Starcos34Tools.getSerialNumber(this,
					connection);
			if (serialNumber.length >= 6) {
				// Low nibble of byte 4 plus high nibble of byte 5, so the range is 0..30. Example:
				// bytes 0x12 and 0x30 give 2 + 3 = 5, which none of the is-checks match; bytes
				// 0x01 and 0x00 give 1, an advanced card.
				cardType = (serialNumber[4] & 0x0f)
						+ ((serialNumber[5] & 0xf0) >> 4);
			}
		} catch (CardApplicationException e) {
			// A failed serial read makes the card count as advanced.
			cardType = 1;
		}
	}

	@Override
	protected int createGlobalRestriction(ICardConnection connection)
			throws CardApplicationException {
		// A card without a "PIN.CH" entry gets restriction 1 and no card access.
		IPinInfo pinInfo = getCardInfo().lookupPinInfo("PIN.CH");
		if (pinInfo == null) {
			return 1;
		}
		return Starcos34Tools.getSecurityStatusEvaluationCounter(this,
				connection, pinInfo);
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		// Same rule as the global restriction, but for the "PIN.QES" entry.
		IPinInfo pinInfo = getCardInfo().lookupPinInfo("PIN.QES");
		if (pinInfo == null) {
			return 1;
		}
		return Starcos34Tools.getSecurityStatusEvaluationCounter(this,
				connection, pinInfo);
	}

	/**
	 * Codes 1 to 4 map to advanced, standard, multi and batch; 0 and anything above 4 match none
	 * of them.
	 */
	public int getCardType() {
		return cardType;
	}

	public boolean isAdvanced() {
		return getCardType() == 1;
	}

	public boolean isBatch() {
		return getCardType() == 4;
	}

	public boolean isMulti() {
		return getCardType() == 3;
	}

	public boolean isStandard() {
		return getCardType() == 2;
	}

}
