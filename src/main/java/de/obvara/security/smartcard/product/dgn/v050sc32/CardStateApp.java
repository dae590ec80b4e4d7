/*
 * Returns the card serial number as the hex of the value of the first BER-TLV element in EF.GDO. A
 * missing file, content of two bytes or fewer, or no parsable element all yield the fallback "00",
 * while other I/O failures are rethrown as CardApplicationException.
 */
package de.obvara.security.smartcard.product.dgn.v050sc32;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp() {
		super();
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] content = getFileSystem().readBinaryCached(
					getCardInfo().lookupFileSelector("EF.GDO"));
			if (content.length <= 2) {
				return "00"; //$NON-NLS-1$
			}
			TlvElement element = Iso7816BerElement.parseElement(content, 0,
					content.length);
			if (element == null) {
				return "00"; //$NON-NLS-1$
			}
			// Only the value bytes go into the result; the element's tag and length are dropped.
			return HexTools.bytesToHexString(element.getValue());
		} catch (CardFileNotFoundException e) {
			// treat like an "old" card
			return "00"; //$NON-NLS-1$
		}
		catch (IOException ex) {
			throw CardApplicationException.create(ex);
		}
	}

}
