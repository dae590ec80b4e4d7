package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * AttCertIssuer ::= CHOICE { v1Form GeneralNames, v2Form [0] V2Form }
 * <p>
 * V2Form ::= SEQUENCE { issuerName GeneralNames OPTIONAL, baseCertificateID
 * [0] IssuerSerial OPTIONAL, objectDigestInfo [1] ObjectDigestInfo OPTIONAL }
 * </p>
 */
public class AttributeCertificateIssuer extends ASN1Based {

	/**
	 * Adds no behaviour of its own; only binds the generic factory to this type.
	 */
	public static class Factory extends ASN1Based.Factory<AttributeCertificateIssuer> {
	}

	public static final Factory FACTORY = new Factory();

	public AttributeCertificateIssuer() {
		super();
	}

	/**
	 * The base certificate id (an IssuerSerial) of a v2Form or null.
	 */
	public IssuerSerial getBaseCertificateId() {
		// Only the v2Form carries a base certificate id, so a v1Form issuer yields null.
		ASN1ValueHolder v2Form = getV2Form();
		if (v2Form == null) {
			return null;
		}
		return IssuerSerial.FACTORY.create(v2Form.getNextTaggedGetChild(0, 0, false));
	}

	/**
	 * The issuer name or null.
	 */
	public GeneralNames getIssuerName() {
		ASN1ValueHolder v2Form = getV2Form();
		if (v2Form == null) {
			// v1Form: the whole value is the GeneralNames itself.
			return GeneralNames.FACTORY.create(getValueHolder());
		}
		return GeneralNames.FACTORY.create(v2Form.getNextTyped(0, ASN1Sequence.class));
	}

	protected ASN1ValueHolder getV2Form() {
		ASN1ValueHolder holder = getValueHolder();
		// The v2Form is the only tagged alternative; an untagged value is a v1Form.
		if (holder instanceof ASN1TaggedHolder) {
			ASN1TaggedHolder tagged = (ASN1TaggedHolder) holder;
			// This changes the holder itself, so it is read as implicit from now on, whoever reads
			// it next.
			tagged.setExplicit(false);
			return tagged.getChild();
		}
		return null;
	}
}
