/*
 * Reads issuer, label, manufacturer and serial number from the PKCS#15 token info of the card
 * product. Issuer and manufacturer come back as "" whenever StringTools counts them as empty.
 * Label and serial number are returned as stored.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tools.string.StringTools;

public class CardStateApp extends AbstractCardStateApp {

	@Override
	public Pkcs15CardProduct getCardProduct() {
		// Narrows the return type. A product that is not a Pkcs15CardProduct throws
		// ClassCastException on every getter here.
		return (Pkcs15CardProduct) super.getCardProduct();
	}

	@Override
	public String getIssuer() throws CardApplicationException {
		String result = getCardProduct().getPkcs15Structure().getP15TokenInfo()
				.getIssuer();
		// Whatever StringTools.isEmpty treats as empty is returned as "".
		if (StringTools.isEmpty(result)) {
			return "";
		}
		return result;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		// Returned without normalising, unlike issuer and manufacturer.
		return getCardProduct().getPkcs15Structure().getP15TokenInfo()
				.getLabel();
	}

	public String getManufacturer() throws CardApplicationException {
		String result = getCardProduct().getPkcs15Structure().getP15TokenInfo()
				.getManufacturerID();
		if (StringTools.isEmpty(result)) {
			return "";
		}
		return result;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		return getCardProduct().getPkcs15Structure().getP15TokenInfo()
				.getSerialNumber();
	}

}
