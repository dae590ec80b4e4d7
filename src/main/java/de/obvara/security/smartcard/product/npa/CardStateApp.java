/*
 * Reports identity data of the nPA from the PKCS#15 token info whenever NPATools finds a
 * structure. Missing or empty values fall back to an empty string, the inherited label, or the
 * serial number from EF.GDO.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

/**
 * CardStateApplication implementation for the nPA.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	private static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	public String getGDOSerialNumber() throws CardApplicationException {
		try {
			// Content of two bytes or less is treated as having no serial. Longer content is
			// parsed as one BER element, and that element's value bytes are returned hex-encoded.
			byte[] b = getFileSystem().readBinaryCached(EF_GDO);
			if (b.length <= 2) {
				return "00";
			}
			TlvElement elem = Iso7816BerElement.parseElement(b, 0, b.length);
			if (elem != null) {
				byte[] data = elem.getValue();
				return HexTools.bytesToHexString(data);
			}
		} catch (CardApplicationException e) {
			// ignore:EF.GDO not available
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
		// Reached when parsing yields no element or the read raised a CardApplicationException.
		// Only an IOException is rethrown, wrapped.
		return "00";
	}

	@Override
	public String getIssuer() throws CardApplicationException {
		String issuer = null;
		Pkcs15Structure pkcs15 = NPATools.lookupPkcs15(getCardConnection());
		if (pkcs15 != null) {
			issuer = pkcs15.getP15TokenInfo().getIssuer();
		}
		return StringTools.isEmpty(issuer) ? "" : issuer;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		String issuer = null;
		Pkcs15Structure pkcs15 = NPATools.lookupPkcs15(getCardConnection());
		if (pkcs15 != null) {
			issuer = pkcs15.getP15TokenInfo().getLabel();
		}
		// Unlike issuer and manufacturer, an empty label defers to the inherited label instead of
		// returning an empty string.
		return StringTools.isEmpty(issuer) ? super.getLabel() : issuer;
	}

	public String getManufacturer() {
		String manufacturer = null;
		Pkcs15Structure pkcs15 = NPATools.lookupPkcs15(getCardConnection());
		if (pkcs15 != null) {
			manufacturer = pkcs15.getP15TokenInfo().getManufacturerID();
		}
		return StringTools.isEmpty(manufacturer) ? "" : manufacturer;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		String serial = null;
		Pkcs15Structure pkcs15 = NPATools.lookupPkcs15(getCardConnection());
		if (pkcs15 != null) {
			serial = pkcs15.getP15TokenInfo().getSerialNumber();
		}
		// An empty PKCS#15 serial falls through to EF.GDO, which can itself end as "00".
		return StringTools.isEmpty(serial) ? getGDOSerialNumber() : serial;
	}

}
