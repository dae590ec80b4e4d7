/*
 * Single-valued attribute whose first value is decoded as a DirectoryString and returned as plain
 * text. Its display label comes from the message bundle.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * <p>
 * <pre>
 * "1.3.36.8.3.14 Name at birth";
 * 
 * NameAtBirth ::= DirectoryString
 * </pre>
 * </p>
 */
public class NameAtBirthAttribute extends AbstractSingleValueAttribute {

	public static String OID = "1.3.36.8.3.14"; //$NON-NLS-1$

	public NameAtBirthAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("NameAtBirthAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// Only value index 0 is read, so any further values are not shown.
		ASN1ValueHolder attrValue = getAttribute().getAttrValue(0);
		return ((DirectoryString) DirectoryString.FACTORY
				.create(attrValue)).getString();
	}
}
