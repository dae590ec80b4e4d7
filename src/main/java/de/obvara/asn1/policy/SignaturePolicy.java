/*
 * Positional view of an RFC 3125 SignaturePolicy: the hash algorithm and policy info sit at
 * children 0 and 1, and the optional hash after them.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * SignaturePolicy ::= SEQUENCE { signPolicyHashAlg AlgorithmIdentifier,
 * signPolicyInfo SignPolicyInfo, signPolicyHash SignPolicyHash OPTIONAL }
 * (RFC 3125)
 */
public class SignaturePolicy extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignaturePolicy> {
	}

	public static final Factory FACTORY = new Factory();

	public SignaturePolicy() {
		super();
	}

	/**
	 * The hash of the policy or null when absent.
	 */
	public byte[] getSignPolicyHash() {
		// The optional hash is looked up by getNextTyped from index 2 with ASN1OctetString as the
		// type; a null holder becomes a null result rather than an exception.
		ASN1ValueHolder holder = getValueHolder().getNextTyped(2, ASN1OctetString.class);
		return holder == null ? null : holder.toDEROctetString().getOctets();
	}

	public AlgorithmIdentifier getSignPolicyHashAlg() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(0));
	}

	public SignPolicyInfo getSignPolicyInfo() {
		return SignPolicyInfo.FACTORY.create(getValueHolder().getChild(1));
	}
}
