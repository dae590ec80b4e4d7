/*
 * Single-valued attribute whose first value is decoded as a DirectoryString and returned as text.
 * Its label comes from the message bundle.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * <pre>
 * Surname attribute (2.5.4.4), value syntax DirectoryString.
 * </pre>
 * </p>
 */
public class SurnameAttribute extends AbstractSingleValueAttribute {

	public static String OID = "2.5.4.4"; //$NON-NLS-1$

	public SurnameAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("SurnameAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// Only value index 0 is read, so any further values are not shown.
		ASN1ValueHolder attrValue = getAttribute().getAttrValue(0);
		return ((DirectoryString) DirectoryString.FACTORY
				.create(attrValue)).getString();
	}
}
