/*
 * Wraps a hash algorithm identifier at child 0 and the hash bytes at child 1; each getter and
 * setter addresses its fixed position.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DEROctetString;

/**
 * OtherHashAlgAndValue ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier,
 * hashValue OCTET STRING }
 */
public class OtherHashAlgAndValue extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<OtherHashAlgAndValue> {
	}

	public static final Factory FACTORY = new Factory();

	public OtherHashAlgAndValue() {
		super();
	}

	public AlgorithmIdentifier getHashAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(0));
	}

	public byte[] getHashValue() {
		ASN1ValueHolder holder = getValueHolder().getChild(1);
		// Returns null when child 1 is absent; otherwise returns the raw octets.
		return holder == null ? null : holder.toDEROctetString().getOctets();
	}

	public void setHashAlgorithm(AlgorithmIdentifier hashAlgorithm) {
		getValueHolder().setChild(0, hashAlgorithm);
	}

	public void setHashValue(byte[] hashValue) {
		// Wraps the bytes as a DER OCTET STRING, the form getHashValue unwraps.
		getValueHolder().setChild(1, new DEROctetString(hashValue));
	}
}
