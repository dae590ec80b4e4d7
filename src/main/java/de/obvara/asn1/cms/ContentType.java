package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * ContentType ::= OBJECT IDENTIFIER
 */
public class ContentType extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ContentType> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * The content type of the OID.
	 */
	static public ContentType create(String oid) {
		return FACTORY.create(new ASN1ObjectIdentifier(oid));
	}

	public ContentType() {
		super();
	}

	/**
	 * The OID.
	 */
	public String getIdentifier() {
		return getValueHolder().toDERObjectIdentifier().getId();
	}
}
