package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.security.smartcard.model.CiCardProductFactory;
import de.obvara.tools.hex.HexTools;

/**
 * Tools to support SPE debug card operation.
 * 
 * 
 */
public class DebugCardTools {

	/**
	 * Retrieve the APDU last sent successfully to the card (only for debug
	 * cards).
	 * 
	 * @return The last sent APDU
	 * @throws CardException
	 */
	public static String getSentApdu(ICardConnection connection) throws CardException {
		// send command "get ST response" to obtain the size
		ResponseAPDU response = connection.transmit(new RequestAPDU(0x80, 0x02, 0x00, 0x00, 127,
				false));
		// SW1 6C means the length was wrong, and SW2 carries the correct length. The command is
		// then repeated with exactly that Le.
		if (response.getSw1() == 0x6C) {
			// prepare second request to get the whole response
			response = connection.transmit(new RequestAPDU(0x80, 0x02, 0x00, 0x00, response.getSw2(),
					false));
		}
		return HexTools.bytesToHexString(response.getData());
	}

	/**
	 * Select the debug application on the card.
	 * 
	 * @throws CardException
	 */
	public static void selectDebugApplication(ICardConnection connection) throws CardException {
		// select AID
		connection.transmit(new RequestAPDU(0x00, 0xA4, 0x04, 0x00, HexTools
				.hexStringToBytes("6EC81BC8E75E"), 127, false));
	}

	/**
	 * Setup the debug cards product for SPE debug cards
	 */
	public static void setupDebugCardProduct() {
		CiCardProductFactory productFactory = new CiCardProductFactory();
		productFactory.setCardInfoFile("/de/obvara/security/smartcard/product/debug/card_v3-1.xml"); //$NON-NLS-1$
		// Registering adds this factory to the global outlet, and it stays there, so calling this
		// twice registers two factories.
		CardProductOutlet.get().registerCardProductFactory(productFactory);
	}

}
