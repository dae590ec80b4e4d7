/*
 * Reports card identity data for a PKCS#15 card, mainly from the token info of the product's
 * PKCS#15 structure. The serial number falls back to the first TLV element of a fixed card file
 * when the token info has none, and several failure cases of that read produce the string "00".
 * Issuer and manufacturer are normalized to an empty string, but the label is not.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class CardStateApp extends AbstractCardStateApp {

	/**
	 * Fixed card file that holds the fallback serial number as a BER-TLV element.
	 */
	private static final CardFilePath EF_GDO = new CardFilePath(":3F00:2F02");

	@Override
	public Pkcs15CardProduct getCardProduct() {
		return (Pkcs15CardProduct) super.getCardProduct();
	}

	/**
	 * Returns "00" when the file is missing, holds two bytes or fewer, or does not parse; any
	 * other IOException becomes a CardApplicationException.
	 */
	public String getGDOSerialNumber() throws CardApplicationException {
		try {
			byte[] binary = getFileSystem().readBinaryCached(EF_GDO);
			// Content this short is treated as having no serial number, and no parsing is
			// attempted.
			if (binary.length <= 2) {
				return "00";
			}
			// Only the first element starting at offset 0 is read, and its value bytes are
			// returned as hex.
			TlvElement element = Iso7816BerElement.parseElement(binary, 0, binary.length);
			if (element == null) {
				return "00";
			}
			return HexTools.bytesToHexString(element.getValue());
		} catch (CardFileNotFoundException ex) {
			// A missing file is treated the same as an empty one.
			return "00";
		} catch (IOException ioe) {
			throw CardApplicationException.create(ioe);
		}
	}

	@Override
	public String getIssuer() throws CardApplicationException {
		String issuer = getCardProduct().getPkcs15Structure().getP15TokenInfo().getIssuer();
		// Null or empty issuers are both returned as "".
		return StringTools.isEmpty(issuer) ? "" : issuer;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		// Passed through as is, so callers may see null here.
		return getCardProduct().getPkcs15Structure().getP15TokenInfo().getLabel();
	}

	public String getManufacturer() throws CardApplicationException {
		String manufacturer = getCardProduct().getPkcs15Structure().getP15TokenInfo().getManufacturerID();
		return StringTools.isEmpty(manufacturer) ? "" : manufacturer;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		// Erst aus P15 laden
		String sn = getCardProduct().getPkcs15Structure().getP15TokenInfo().getSerialNumber();
		// Token info takes priority, so the card file is read only when that serial is empty.
		if (StringTools.isEmpty(sn)) {
			// Dann aus GDO versuchen
			sn = getGDOSerialNumber();
		}
		return sn;
	}

}
