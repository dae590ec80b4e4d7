/*
 * Wraps a CMS SignerInfo sequence. The sid and the digest algorithm are read at the fixed indices
 * 1 and 2. The members that follow the optional signed attributes are found by searching from
 * index 3 by their kind. A new instance holds only version 1, so the other members must be added
 * before the getters can return them.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;

/**
 * SignerInfo ::= SEQUENCE { version CMSVersion, sid SignerIdentifier,
 * digestAlgorithm DigestAlgorithmIdentifier, signedAttrs [0] IMPLICIT
 * SignedAttributes OPTIONAL, signatureAlgorithm SignatureAlgorithmIdentifier,
 * signature SignatureValue, unsignedAttrs [1] IMPLICIT UnsignedAttributes
 * OPTIONAL }
 */
public class SignerInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignerInfo> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			ASN1SequenceHolder holder = new ASN1SequenceHolder();
			holder.addChild(new ASN1Integer(1));
			return holder;
		}
	}

	public static final Factory FACTORY = new Factory();

	public SignerInfo() {
		super();
	}

	public AlgorithmIdentifier getDigestAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(2));
	}

	public SignerIdentifier getSid() {
		return SignerIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public SignatureValue getSignature() {
		// The signature is the first OCTET STRING at or after index 3, which skips a [0] signed
		// attributes member if one is present.
		return SignatureValue.FACTORY.create(getValueHolder().getNextTyped(3, ASN1OctetString.class));
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		// The signature algorithm is the first untagged child from index 3, so it is found whether
		// or not signed attributes come before it.
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getNextNotTagged(3));
	}

	/**
	 * The signed attributes or null when absent.
	 */
	public SignedAttributes getSignedAttrs() {
		return getTaggedMember(3, 0, false, ASN1Set.class, SignedAttributes.FACTORY);
	}

	/**
	 * The unsigned attributes or null when absent.
	 */
	public UnsignedAttributes getUnsignedAttrs() {
		return getTaggedMember(3, 1, false, ASN1Set.class, UnsignedAttributes.FACTORY);
	}

	public void setUnsignedAttrs(UnsignedAttributes unsignedAttrs) {
		// Unsigned attributes are placed at the end, their last position in the sequence.
		setTaggedMember(3, 1, false, unsignedAttrs, getValueHolder().size());
	}
}
