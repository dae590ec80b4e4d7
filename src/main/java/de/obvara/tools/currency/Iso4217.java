package de.obvara.tools.currency;

import java.util.Currency;

/**
 * ISO 4217 currency codes, over the JDK's currency data.
 */
public class Iso4217 {

	private Iso4217() {
	}

	/** The alphabetic code ("EUR") of numeric code <code>numeric</code> (978); null if unknown. */
	public static String Numeric2Alphabetic(int numeric) {
		// A linear search over all JDK currencies on every call; no match gives null.
		for (Currency currency : Currency.getAvailableCurrencies()) {
			if (currency.getNumericCode() == numeric) {
				return currency.getCurrencyCode();
			}
		}
		return null;
	}
}
