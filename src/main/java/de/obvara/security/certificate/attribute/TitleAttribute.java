package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * <p>
 * <pre>
 * from RFC2256/3280:
 * at-title ATTRIBUTE ::= { WITH SYNTAX DirectoryString {ub-title}
 *    EQUALITY MATCHING RULE caseIgnoreMatch
 *    SUBSTRINGS MATCHING RULE caseIgnoreSubstringsMatch
 *    LDAPSYNTAX directoryString
 *    LDAPNAME {"title"}
 *    ID id-at-title }
 * </pre>
 * </p>
 */
public class TitleAttribute extends AbstractSingleValueAttribute {

	public static String OID = "2.5.4.12"; //$NON-NLS-1$

	public TitleAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("TitleAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		ASN1ValueHolder attrValue = getAttribute().getAttrValue(0);
		return ((DirectoryString) DirectoryString.FACTORY
				.create(attrValue)).getString();
	}
}
