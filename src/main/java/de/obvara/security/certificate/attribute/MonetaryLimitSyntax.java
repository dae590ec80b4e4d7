/*
 * ASN.1 wrapper, built through FACTORY, that reads a three-element sequence by position: currency
 * text at 0, integer amount at 1 and integer exponent at 2. getLimit returns the amount times ten
 * to the exponent.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.model.ASN1Based;

public class MonetaryLimitSyntax extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<MonetaryLimitSyntax> {
	};

	public final static Factory FACTORY = new Factory();

	public int getAmount() {
		return getValueHolder().getChild(1).toDERInteger().getValue()
				.intValue();
	}

	public String getCurrency() {
		return getValueHolder().getChild(0).toDERPrintableString().getString();
	}

	public int getExponent() {
		return getValueHolder().getChild(2).toDERInteger().getValue()
				.intValue();
	}

	public double getLimit() {
		return getAmount() * Math.pow(10, getExponent());
	}

}
