/*
 * Wraps an extnID/extnValue pair, reading children 0 and 1 of the value holder by position.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * SignPolExtn ::= SEQUENCE { extnID OBJECT IDENTIFIER, extnValue OCTET STRING }
 */
public class SignPolExtn extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignPolExtn> {
	}

	public static final Factory FACTORY = new Factory();

	public SignPolExtn() {
		super();
	}

	public String getExtnID() {
		ASN1ValueHolder holder = getValueHolder().getChild(0);
		// A missing child yields null instead of a conversion; otherwise the object identifier is
		// returned in dotted string form.
		return holder == null ? null : holder.toDERObjectIdentifier().getId();
	}

	public byte[] getExtnValue() {
		ASN1ValueHolder holder = getValueHolder().getChild(1);
		return holder == null ? null : holder.toDEROctetString().getOctets();
	}
}
