/*
 * Answers card identity queries by reading fields of the PKCS#15 token info held by the card
 * product. Issuer and manufacturer come back as an empty string whenever StringTools.isEmpty
 * reports them empty. Label and serial number are passed through unchanged.
 */
package de.obvara.security.smartcard.product.dtrust.v44;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tools.string.StringTools;

public class CardStateApp extends AbstractCardStateApp {

	@Override
	public Pkcs15CardProduct getCardProduct() {
		// The cast throws ClassCastException if the product is not a Pkcs15CardProduct, and every
		// getter below depends on it.
		return (Pkcs15CardProduct) super.getCardProduct();
	}

	@Override
	public String getIssuer() throws CardApplicationException {
		String issuer = getCardProduct().getPkcs15Structure().getP15TokenInfo().getIssuer();
		if (StringTools.isEmpty(issuer)) {
			return "";
		}
		return issuer;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		return getCardProduct().getPkcs15Structure().getP15TokenInfo().getLabel();
	}

	public String getManufacturer() throws CardApplicationException {
		String manufacturer = getCardProduct().getPkcs15Structure().getP15TokenInfo().getManufacturerID();
		if (StringTools.isEmpty(manufacturer)) {
			return "";
		}
		return manufacturer;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		return getCardProduct().getPkcs15Structure().getP15TokenInfo().getSerialNumber();
	}
}
