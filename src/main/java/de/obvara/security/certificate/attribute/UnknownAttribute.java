/*
 * Fallback attribute that ignores its content: the label is the OID constant and the value text is
 * always the literal "unknown".
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;

public class UnknownAttribute extends AbstractSingleValueAttribute {

	public final static String OID = "";

	public UnknownAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return OID;
	}

	@Override
	public String getStringValue() {
		return "unknown";
	}
}
