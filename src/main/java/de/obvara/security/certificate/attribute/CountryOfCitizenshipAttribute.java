/*
 * Returns the single citizenship value, read as a DER printable string, as text.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;

public class CountryOfCitizenshipAttribute extends AbstractSingleValueAttribute {

	static public String OID = "1.3.6.1.5.5.7.9.4";

	public CountryOfCitizenshipAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("CountryOfCitizenshipAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// Only value 0 is read, since the class is single-valued.
		return getAttribute().getAttrValue(0).toDERPrintableString()
				.getString();
	}

}
