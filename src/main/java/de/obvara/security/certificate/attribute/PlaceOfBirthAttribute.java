/*
 * Single-valued attribute: getStringValue decodes the first attribute value as a DirectoryString
 * and returns its text. getLabel takes the label from the message bundle.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

public class PlaceOfBirthAttribute extends AbstractSingleValueAttribute {

	public static String OID = "1.3.6.1.5.5.7.9.2"; //$NON-NLS-1$

	public PlaceOfBirthAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("PlaceOfBirthAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// Values after index 0 are ignored.
		ASN1ValueHolder attrValue = getAttribute().getAttrValue(0);
		return ((DirectoryString) DirectoryString.FACTORY
				.create(attrValue)).getString();
	}
}
