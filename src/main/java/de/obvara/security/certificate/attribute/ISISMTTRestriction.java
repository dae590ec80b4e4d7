package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * "Restriction" as defined in ISIS-MTT is one or more arbitrary texts,
 * containing optional information about certain restrictions, such as policies.
 * The restriction is to be evaluated by the user's application.
 * </p>
 * <p>
 * <blockquote><i> Attribute-Stucture:
 * <p>
 * <pre>
 * 1.3.36.8.3.8  Restriction
 * Id-Inhalt Restriction
 * RestrictionSyntax ::= DirectoryString
 * </pre>
 * </i></blockquote>
 * </p>
 * 
 */
public class ISISMTTRestriction extends AbstractMultivalueAttribute {

	/**
	 * Each attribute value is an independent restriction text, hence the multivalue base class.
	 */
	public final static String OID = "1.3.36.8.3.8";

	public ISISMTTRestriction(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTRestriction.Label");
	}

	@Override
	public String getStringValue(int index) {
		return getText(index);
	}

	/**
	 * Each value index is decoded separately as a DirectoryString; an index out of range is passed
	 * straight to getAttrValue.
	 */
	public String getText(int i) {
		ASN1ValueHolder attrValue = getAttribute().getAttrValue(i);
		return ((DirectoryString) DirectoryString.FACTORY
				.create(attrValue)).getString();
	}

}
