package de.obvara.security.smartcard.product.gematik.hpc.g2;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.common.ICCSN;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

/**
 * State application for a Gematik Health Professional Card (HPC) G2
 * (Generation 2).
 * <p>
 * The ICCSN is read from EF.GDO.
 */
public class CardStateApp extends AbstractCardStateApp {

	/**
	 * Returns null when EF.GDO is missing, too short or holds no element; other read errors are
	 * rethrown as CardApplicationException.
	 */
	@Override
	public ICCSN getICCSN() throws CardApplicationException {
		try {
			byte[] b = getFileSystem().readBinaryCached(getCardInfo().lookupFileSelector("EF.GDO")); //$NON-NLS-1$
			// Two bytes or fewer can hold at most a tag and a length with no value, so no serial
			// number can be present.
			if (b.length <= 2) {
				return null;
			}
			TlvElement elem = Iso7816BerElement.parseElement(b, 0, b.length);
			if (elem != null) {
				byte[] data = elem.getValue();
				
				// The ICCSN takes only the value bytes, without tag and length.
				return new ICCSN(data);
			}
		} catch (CardFileNotFoundException e) {
			// ignore:EF.GDO not available
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
		return null;
	}

	/**
	 * Retrieve the serial number from EF.GDO as a HEX String.
	 *
	 * @return The serial number, "00" if not available.
	 */
	@Override
	public String getSerialNumber() throws CardApplicationException {
		// Falls back to "00" so callers always receive a non-null string.
		ICCSN iccsn = getICCSN();
		if (iccsn != null) {
			return HexTools.bytesToHexString(iccsn.getBytes());
		}
		return "00";
	}

}
