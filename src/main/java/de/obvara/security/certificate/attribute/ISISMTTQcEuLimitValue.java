/*
 * Reads a single-valued attribute holding a MonetaryValue sequence and exposes its currency,
 * amount and exponent. getLimit combines amount and exponent, and getStringValue formats that
 * limit with two decimals before the currency code. Every getter reads the first attribute value
 * through getAttributeValue and picks children by fixed position: 0, 1 and 2.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.currency.Iso4217;

import java.text.NumberFormat;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;

/**
 * Value for the QcEuLimitValue attribute.
 * 
 * <pre>
 *  MonetaryValue ::= SEQUENCE {
 *     currency    Iso4217CurrencyCode,
 *     amount      INTEGER,
 *     exponent    INTEGER }
 * 
 *  Iso4217CurrencyCode ::= CHOICE {
 *     alphabetic  PrintableString (SIZE 3), --Recommended
 *     numeric     INTEGER (1..999) }
 *     -- Alphabetic or numeric currency code as defined in ISO 4217
 *     -- It is recommended to use the alphabetic form
 * </pre>
 */

public class ISISMTTQcEuLimitValue extends AbstractSingleValueAttribute {

	public final static String OID = ETSIQCObjectIdentifiers.id_etsi_qcs_LimiteValue
			.getId();
	private static NumberFormat CURRENCY_FORMAT = null;

	static {
		CURRENCY_FORMAT = NumberFormat.getInstance();
		CURRENCY_FORMAT.setMinimumIntegerDigits(1);
		CURRENCY_FORMAT.setMinimumFractionDigits(2);
		CURRENCY_FORMAT.setMaximumFractionDigits(2);
	}

	public ISISMTTQcEuLimitValue(Attribute attribute) {
		super(attribute);
	}

	public int getAmount() {
		return getAttributeValue().getChild(1).toDERInteger().getValue()
				.intValue();
	}

	public String getCurrency() {
		ASN1ValueHolder child = getAttributeValue().getChild(0);
		// The currency is a CHOICE: a PrintableString is returned as is, and any other child is
		// read as an integer code and handed to Iso4217.Numeric2Alphabetic.
		if (ASN1Tools.isInstanceOf(child, DERPrintableString.class)) {
			return child.toDERPrintableString().getString();
		}
		return Iso4217.Numeric2Alphabetic(child.toDERInteger().getValue()
				.intValue());
	}

	public int getExponent() {
		return getAttributeValue().getChild(2).toDERInteger().getValue()
				.intValue();
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTQcEuLimitValue.Label");
	}

	public double getLimit() {
		// The amount is scaled by ten to the exponent: amount 25 with exponent 3 gives 25000.0,
		// and amount 25 with exponent -1 gives 2.5.
		return getAmount() * Math.pow(10, getExponent());
	}

	@Override
	public String getStringValue() {
		return CURRENCY_FORMAT.format(getLimit()) + " " + getCurrency();
	}

	@Override
	public String getStringValue(int index) {
		// Only one value exists, so the index is ignored.
		return getStringValue();
	}

	protected ASN1ValueHolder getAttributeValue() {
		return getAttribute().getAttrValue(0);
	}
}
