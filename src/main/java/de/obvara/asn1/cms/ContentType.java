/*
 * Wraps an ASN.1 OBJECT IDENTIFIER naming a CMS content type.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;

/**
 * ContentType ::= OBJECT IDENTIFIER
 */
public class ContentType extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ContentType> {
	}

	public static final Factory FACTORY = new Factory();

	public ContentType() {
		super();
	}

	/**
	 * The OID.
	 */
	public String getIdentifier() {
		// Assumes the holder contains an OID; the dotted string form is returned.
		return getValueHolder().toDERObjectIdentifier().getId();
	}
}
