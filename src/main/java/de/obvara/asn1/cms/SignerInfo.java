package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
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
		return SignatureValue.FACTORY.create(getValueHolder().getNextTyped(3, ASN1OctetString.class));
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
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

	public Version getVersion() {
		return Version.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm) {
		getValueHolder().setChild(2, digestAlgorithm);
	}

	public void setSid(SignerIdentifier sid) {
		getValueHolder().setChild(1, sid);
		setVersion(Version.create(sid.isSubjectKeyIdentifier() ? 3 : 1));
	}

	/**
	 * The index of the signature algorithm (after the optional signed
	 * attributes).
	 */
	protected int getSignatureAlgorithmIndex() {
		return getValueHolder().getNextTagged(3, 0) != null ? 4 : 3;
	}

	/**
	 * Set the signature value (after the signature algorithm).
	 */
	public void setSignature(SignatureValue signature) {
		ASN1ValueHolder holder = getValueHolder();
		int index = getSignatureAlgorithmIndex() + 1;
		ASN1ValueHolder current = holder.getChild(index);
		if (current != null && !current.isTagged()) {
			holder.setChild(index, signature);
		} else {
			holder.insertChild(index, signature);
		}
	}

	/**
	 * Set the signature algorithm (after the optional signed attributes).
	 */
	public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm) {
		ASN1ValueHolder holder = getValueHolder();
		int index = getSignatureAlgorithmIndex();
		ASN1ValueHolder current = holder.getChild(index);
		if (current != null && current.isSequence()) {
			holder.setChild(index, signatureAlgorithm);
		} else {
			holder.insertChild(index, signatureAlgorithm);
		}
	}

	public void setSignedAttrs(SignedAttributes signedAttrs) {
		setTaggedMember(3, 0, false, signedAttrs, 3);
	}

	public void setUnsignedAttrs(UnsignedAttributes unsignedAttrs) {
		setTaggedMember(3, 1, false, unsignedAttrs, getValueHolder().size());
	}

	public void setVersion(Version version) {
		getValueHolder().setChild(0, version);
	}
}
