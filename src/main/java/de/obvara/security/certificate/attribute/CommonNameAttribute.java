/*
 * Reads the single value of the common-name attribute as a DirectoryString and returns its text,
 * which gives the display value for this attribute.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

public class CommonNameAttribute extends AbstractSingleValueAttribute {

	static public String OID = "2.5.4.3";

	public CommonNameAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("CommonNameAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// Only value 0 is read; any further values are ignored.
		ASN1ValueHolder valueHolder = getAttribute().getAttrValue(0);
		DirectoryString.Factory factory = DirectoryString.FACTORY;
		DirectoryString string = factory.create(valueHolder);
		return string.getString();
	}

}
