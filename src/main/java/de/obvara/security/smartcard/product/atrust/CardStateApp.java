package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;

/**
 * A card state application for the a.sign premium card.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	@Override
	public String getLabel() {
		// expose that we are running on an A.Trust smartcard
		return "a.sign premium";
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		// Reads 8 bytes of serial number with a proprietary class 0x80 command and returns them as
		// a hex string, two characters per byte.
		byte[] sn = transmit(
				new RequestAPDU(0x80, 0xF6, 0x00, 0x00, 0x08, false)).getData();
		return HexTools.bytesToHexString(sn);
	}

}
