/*
 * Represents a choice between an untagged issuer-and-serial sequence and an implicitly [0]-tagged
 * recipient key identifier, both held in a single value holder. The choice is read from the holder
 * itself: untagged means issuer and serial, and tag 0 means key identifier.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * KeyAgreeRecipientIdentifier ::= CHOICE { issuerAndSerialNumber
 * IssuerAndSerialNumber, rKeyId [0] IMPLICIT RecipientKeyIdentifier }
 */
public class KeyAgreeRecipientIdentifier extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<KeyAgreeRecipientIdentifier> {
	}

	public static final Factory FACTORY = new Factory();

	public KeyAgreeRecipientIdentifier() {
		super();
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		if (!isIssuerAndSerialNumber()) {
			return null;
		}
		// For this choice the whole holder is the issuer-and-serial sequence, so it is wrapped
		// directly.
		return IssuerAndSerialNumber.FACTORY.create(getValueHolder());
	}

	/**
	 * The recipient key identifier or null if the other choice is taken.
	 */
	public RecipientKeyIdentifier getRecipientKeyIdentifier() {
		ASN1ValueHolder holder = getValueHolder();
		if (!(holder instanceof ASN1TaggedHolder) || ((ASN1TaggedHolder) holder).getTagNo() != 0) {
			return null;
		}
		// Implicit tagging replaces the sequence tag with [0], so the sequence is decoded with
		// explicit set to false.
		ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(holder.toASN1Primitive());
		return RecipientKeyIdentifier.FACTORY.create(ASN1Sequence.getInstance(tagged, false));
	}

	public boolean isIssuerAndSerialNumber() {
		return !getValueHolder().isTagged();
	}

	public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerialNumber) {
		// Adopting the given object's holder makes this choice untagged.
		setValueHolder(issuerAndSerialNumber.getValueHolder());
	}
}
