/*
 * Card state application for the bnotk v1.0 card that reads the serial number through the Starcos
 * 3.2 helper and, during initialization, caches the qualified signature restriction reported by
 * the card product.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;
import de.obvara.tools.hex.HexTools;

import javax.annotation.PostConstruct;

/**
 * A card state application for the bnotk v1.0 card.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	private int qSigRestriction;

	public int getqSigRestriction() {
		return qSigRestriction;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		byte[] sn = Starcos32Tools.getSerialNumber(getCardProduct(),
				getCardConnection());
		// An empty serial number yields the fixed string "00" rather than an empty hex string.
		if (sn.length > 0) {
			return HexTools.bytesToHexString(sn);
		}
		return "00";
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// The restriction is fetched once, after the base setup, and kept in the field; the setter
		// can replace it later.
		qSigRestriction = getCardProduct().getQSigRestriction(getCardConnection());
	}

	public void setqSigRestriction(int qSigRestriction) {
		this.qSigRestriction = qSigRestriction;
	}
}
