/*
 * Positional view of a signed attribute certificate: the info to be signed, the signature
 * algorithm and the signature value are children 0, 1 and 2, each wrapped or converted when asked
 * for.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * AttributeCertificate ::= SEQUENCE { acinfo AttributeCertificateInfo,
 * signatureAlgorithm AlgorithmIdentifier, signatureValue BIT STRING }
 */
public class AttributeCertificate extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AttributeCertificate> {
	}

	public static final Factory FACTORY = new Factory();

	public AttributeCertificate() {
		super();
	}

	public AttributeCertificateInfo getAttributeCertificateInfo() {
		return AttributeCertificateInfo.FACTORY.create(getValueHolder().getChild(0));
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	/**
	 * The signature bytes.
	 */
	public byte[] getSignatureValue() {
		ASN1ValueHolder holder = getValueHolder().getChild(2);
		// A missing child gives null; otherwise the BIT STRING content is returned as bytes.
		return holder == null ? null : holder.toDERBitString().getOctets();
	}
}
