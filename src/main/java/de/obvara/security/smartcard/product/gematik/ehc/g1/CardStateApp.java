/*
 * Derives the card serial number as the hex string of the value of the first BER-TLV element in
 * the cached EF.GDO file.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class CardStateApp extends AbstractCardStateApp {

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] bytes = getFileSystem().readBinaryCached(getCardInfo().lookupFileSelector("EF.GDO"));
			// A file of two bytes or fewer, an element that cannot be parsed, or a missing file
			// all yield "00". Only an IOException propagates, wrapped in CardApplicationException.
			if (bytes.length <= 2) {
				return "00";
			}
			TlvElement element = Iso7816BerElement.parseElement(bytes, 0, bytes.length);
			if (element == null) {
				return "00";
			}
			return HexTools.bytesToHexString(element.getValue());
		} catch (CardFileNotFoundException e) {
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

}
