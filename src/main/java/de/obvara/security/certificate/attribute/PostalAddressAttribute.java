package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * from ITU-T X.520:
 * 
 * <pre>
 * id-at-postalAddress AttributeType ::= {
 *   WITH SYNTAX PostalAddress
 *   EQUALITY MATCHING RULE caseIgnoreListMatch
 *   SUBSTRINGS MATCHING RULE caseIgnoreListSubstringsMatch
 *   ID id-at-postalAddress }
 * 
 * PostalAddress ::= SEQUENCE SIZE (1..ub-postal-line) OF
 *   UnboundedDirectoryString
 * 
 * ub-postal-line INTEGER ::= 6
 * UnboundedDirectoryString ::= CHOICE {
 *   teletexString TeletexString,
 *   bmpString BMPString,
 *   universalString UniversalString,
 *   uTF8String UTF8String,
 *   a-printableString PrintableString }
 * </pre>
 */
public class PostalAddressAttribute extends AbstractSingleValueAttribute {

	public static String OID = "2.5.4.16"; //$NON-NLS-1$

	public PostalAddressAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("PostalAddressAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// Only the first value is read.
		ASN1ValueHolder attrValue = getAttribute().getAttrValue(0);
		// unescaped '$' separates address lines
		return ((DirectoryString) DirectoryString.FACTORY
				.create(attrValue)).getString().replaceAll("([^\\\\])\\$", "$1\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
