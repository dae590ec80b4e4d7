/*
 * Represents the three-way originator choice in one value holder, told apart by its tag: untagged
 * for issuer and serial, 0 for a subject key identifier, 1 for an originator public key. getTag
 * maps the holder to that number and each is-method compares against it. Only the public key
 * choice has a getter and a setter.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * OriginatorIdentifierOrKey ::= CHOICE { issuerAndSerialNumber
 * IssuerAndSerialNumber, subjectKeyIdentifier [0] SubjectKeyIdentifier,
 * originatorKey [1] OriginatorPublicKey }
 */
public class OriginatorIdentifierOrKey extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<OriginatorIdentifierOrKey> {
	}

	public static final Factory FACTORY = new Factory();

	public OriginatorIdentifierOrKey() {
		super();
	}

	/**
	 * The originator key or null for the other choices.
	 * 
	 * @throws IOException
	 *             when the tagged content is not an OriginatorPublicKey structure
	 */
	public OriginatorPublicKey getOriginatorKey() throws IOException {
		if (!isOriginatorKey()) {
			return null;
		}
		ASN1TaggedHolder holder = (ASN1TaggedHolder) getValueHolder();
		// A key stored through setOriginatorKey is returned as is; otherwise the implicit [1] tag
		// is decoded back into a sequence.
		if (holder.getContent() instanceof OriginatorPublicKey) {
			return (OriginatorPublicKey) holder.getContent();
		}
		try {
			ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(holder.toASN1Primitive());
			return OriginatorPublicKey.FACTORY.create(ASN1Sequence.getInstance(tagged, false));
		} catch (IllegalArgumentException e) {
			throw new IOException("malformed originatorKey: " + e.getMessage(), e);
		}
	}

	protected int getTag() {
		ASN1ValueHolder holder = getValueHolder();
		if (holder instanceof ASN1TaggedHolder) {
			return ((ASN1TaggedHolder) holder).getTagNo();
		}
		// -1 stands for an untagged holder, the issuer-and-serial choice.
		return -1;
	}

	public boolean isIssuerAndSerialNumber() {
		return getTag() == -1;
	}

	public boolean isOriginatorKey() {
		return getTag() == 1;
	}

	public boolean isSubjectKeyIdentifier() {
		return getTag() == 0;
	}

	public void setOriginatorKey(OriginatorPublicKey originatorKey) {
		// The false flag makes [1] implicit, which matches the decoding in getOriginatorKey.
		setValueHolder(new ASN1TaggedHolder(false, 1, originatorKey));
	}
}
