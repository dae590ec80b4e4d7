/*
 * Answers card information queries from the PKCS#15 token info of the card product. getCardProduct
 * casts the inherited product to Pkcs15CardProduct, so every getter here fails with a
 * ClassCastException on any other product.
 */
package de.obvara.security.smartcard.product.dtrust.v41;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tools.string.StringTools;

/**
 * The {@link ICardApplication} implementation for retrieving card specific
 * information.
 */
public class CardStateApp extends AbstractCardStateApp {

	@Override
	public Pkcs15CardProduct getCardProduct() {
		return (Pkcs15CardProduct) super.getCardProduct();
	}

	@Override
	public String getIssuer() throws CardApplicationException {
		String issuer = getCardProduct().getPkcs15Structure().getP15TokenInfo().getIssuer();
		// An issuer that StringTools.isEmpty reports as empty comes back as the empty string;
		// label and serial number below are passed through unchanged.
		if (StringTools.isEmpty(issuer)) {
			return "";
		}
		return issuer;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		return getCardProduct().getPkcs15Structure().getP15TokenInfo().getLabel();
	}

	/**
	 * Not an override, unlike the other getters; an empty manufacturer ID also becomes the empty
	 * string.
	 */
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
