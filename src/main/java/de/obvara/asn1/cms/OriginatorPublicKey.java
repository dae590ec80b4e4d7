/*
 * Pairs an algorithm identifier at index 0 with the public key, stored as a BIT STRING at index 1.
 * The setter wraps raw bytes in a DER bit string and the getter unwraps them again, so callers
 * deal only in byte arrays.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DERBitString;

/**
 * OriginatorPublicKey ::= SEQUENCE { algorithm AlgorithmIdentifier, publicKey
 * BIT STRING }
 */
public class OriginatorPublicKey extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<OriginatorPublicKey> {
	}

	public static final Factory FACTORY = new Factory();

	public OriginatorPublicKey() {
		super();
	}

	public AlgorithmIdentifier getAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(0));
	}

	/**
	 * The key bytes held by the BIT STRING.
	 */
	public byte[] getPublicKey() {
		ASN1ValueHolder holder = getValueHolder().getChild(1);
		// A missing second member gives null.
		return holder == null ? null : holder.toDERBitString().getBytes();
	}

	public void setAlgorithm(AlgorithmIdentifier algorithm) {
		getValueHolder().setChild(0, algorithm);
	}

	public void setPublicKey(byte[] publicKey) {
		getValueHolder().setChild(1, new DERBitString(publicKey));
	}
}
