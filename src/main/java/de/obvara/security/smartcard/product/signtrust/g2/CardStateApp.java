/*
 * Card state for this card product. initialize caches the card product's QSig restriction value in
 * a field, and getLabel chooses the display name from that field, so the label reflects the card
 * only after initialize has run or the setter was called. The serial number is read through
 * Starcos32Tools and hex-encoded.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;
import de.obvara.tools.hex.HexTools;

import javax.annotation.PostConstruct;

public class CardStateApp extends AbstractCardStateApp {

	private int qSigRestriction;

	public CardStateApp() {
		super();
	}

	@Override
	public String getLabel() {
		// the label is derived from the restricted signature count
		switch (qSigRestriction) {
		case 1:
			return "Signtrust Card";
		case 100:
			return "Signtrust M-Card 100";
		// Covers every other value, including -1 and the field's initial 0 before initialize.
		default:
			return "Signtrust M-Card";
		}
	}

	public int getqSigRestriction() {
		return qSigRestriction;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		byte[] serialNo = Starcos32Tools.getSerialNumber(getCardProduct(),
				getCardConnection());
		if (serialNo.length > 0) {
			return HexTools.bytesToHexString(serialNo);
		}
		// Returned when the card yields an empty serial number.
		return "00";
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// restriction count as read by the card product
		qSigRestriction = getCardProduct()
				.getQSigRestriction(getCardConnection());
	}

	public void setqSigRestriction(int qSigRestriction) {
		this.qSigRestriction = qSigRestriction;
	}

}
