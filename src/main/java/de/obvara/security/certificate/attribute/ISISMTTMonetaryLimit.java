/*
 * Wraps a single-valued attribute whose first value is parsed as a MonetaryLimitSyntax, and
 * renders it as the computed limit with two decimals followed by the currency code.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;

import java.text.NumberFormat;

public class ISISMTTMonetaryLimit extends AbstractSingleValueAttribute {

	public final static String OID = "1.3.36.8.3.4";
	private static NumberFormat CURRENCY_FORMAT = null;

	static {
		CURRENCY_FORMAT = NumberFormat.getInstance();
		CURRENCY_FORMAT.setMinimumIntegerDigits(1);
		CURRENCY_FORMAT.setMinimumFractionDigits(2);
		CURRENCY_FORMAT.setMaximumFractionDigits(2);
	}

	public ISISMTTMonetaryLimit(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTMonetaryLimit.Label");
	}

	public MonetaryLimitSyntax getMonetaryLimitSyntax() {
		return MonetaryLimitSyntax.FACTORY.create(getAttribute().getAttrValue(0));
	}

	@Override
	public String getStringValue() {
		MonetaryLimitSyntax monetaryLimitSyntax = getMonetaryLimitSyntax();
		// For a limit of 1500.0 and currency EUR this yields "1,500.00 EUR" under an English
		// default locale.
		return CURRENCY_FORMAT.format(monetaryLimitSyntax.getLimit()) + " "
				+ monetaryLimitSyntax.getCurrency();
	}

}
