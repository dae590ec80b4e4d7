/*
 * Typed view of a SEQUENCE whose child 0 is the qualifier id OID and whose optional child 1 is the
 * qualifier value. Getters read these positions directly, and setters overwrite them in place.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * SigPolicyQualifierInfo ::= SEQUENCE { sigPolicyQualifierId
 * SigPolicyQualifierId, sigQualifier ANY DEFINED BY sigPolicyQualifierId }
 */
public class SigPolicyQualifierInfo extends ASN1Based {

	public static class Factory<T extends SigPolicyQualifierInfo> extends ASN1Based.Factory<T> {
	}

	public static final Factory<SigPolicyQualifierInfo> FACTORY = new Factory<SigPolicyQualifierInfo>();

	public SigPolicyQualifierInfo() {
		super();
	}

	public String getSigPolicyQualifierId() {
		ASN1ValueHolder holder = getValueHolder().getChild(0);
		// Returns null when child 0 is absent; otherwise that child must convert to an OID.
		return holder == null ? null : holder.toDERObjectIdentifier().getId();
	}

	/**
	 * The qualifier value or null.
	 */
	public ASN1ValueHolder getSigQualifier() {
		return getValueHolder().getChild(1);
	}

	public void setSigPolicyQualifierId(String oid) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(oid));
	}

	/**
	 * Set the qualifier value, null removes it.
	 */
	public void setSigQualifier(ASN1Encodable qualifier) {
		if (qualifier == null) {
			// Removes the value only when a second child exists, so clearing an absent qualifier
			// does nothing.
			if (getValueHolder().size() > 1) {
				getValueHolder().removeChild(1);
			}
			return;
		}
		// The value is stored as given at position 1, whatever its type.
		getValueHolder().setChild(1, qualifier);
	}
}
