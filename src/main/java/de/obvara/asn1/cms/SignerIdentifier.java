package de.obvara.asn1.cms;

import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * SignerIdentifier ::= CHOICE { issuerAndSerialNumber IssuerAndSerialNumber,
 * subjectKeyIdentifier [0] SubjectKeyIdentifier }
 * <p>
 * Also used for RecipientIdentifier, which has the same choices.
 * </p>
 */
public class SignerIdentifier extends ASN1Based {

	/**
	 * Generic so that RecipientIdentifier can reuse this factory with its own type.
	 */
	public static class Factory<T extends SignerIdentifier> extends ASN1Based.Factory<T> {
	}

	public static final Factory<SignerIdentifier> FACTORY = new Factory<SignerIdentifier>();

	public SignerIdentifier() {
		super();
	}

	/**
	 * The issuer and serial number or null if the other choice is taken.
	 */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		if (!isIssuerAndSerialNumber()) {
			return null;
		}
		return IssuerAndSerialNumber.FACTORY.create(getValueHolder());
	}

	/**
	 * The subject key identifier or null if the other choice is taken.
	 */
	public SubjectKeyIdentifier getSubjectKeyIdentifier() {
		ASN1ValueHolder holder = getValueHolder();
		if (!(holder instanceof ASN1TaggedHolder) || ((ASN1TaggedHolder) holder).getTagNo() != 0) {
			return null;
		}
		((ASN1TaggedHolder) holder).setExplicit(false);
		return SubjectKeyIdentifier.FACTORY.create(holder.getChild());
	}

	public boolean isIssuerAndSerialNumber() {
		// Only issuerAndSerialNumber is untagged, so any tagged holder counts as the other choice.
		return !getValueHolder().isTagged();
	}

	public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerialNumber) {
		// No tag is added, because issuerAndSerialNumber is encoded bare.
		setValueHolder(issuerAndSerialNumber.getValueHolder());
	}
}
