package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.CertificateSerialNumber;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * AttributeCertificateInfo ::= SEQUENCE { version AttCertVersion, holder
 * Holder, issuer AttCertIssuer, signature AlgorithmIdentifier, serialNumber
 * CertificateSerialNumber, attrCertValidityPeriod AttCertValidityPeriod,
 * attributes SEQUENCE OF Attribute, issuerUniqueID UniqueIdentifier OPTIONAL,
 * extensions Extensions OPTIONAL }
 * <p>
 * Version 1 (AttributeCertificateInfoV1) has the version DEFAULT v1 and a
 * subject CHOICE in place of the holder; both are read.
 * </p>
 */
public class AttributeCertificateInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AttributeCertificateInfo> {
	}

	public static final Factory FACTORY = new Factory();

	public AttributeCertificateInfo() {
		super();
	}

	/**
	 * The index of the holder/subject (after the optional version).
	 */
	private int base() {
		ASN1ValueHolder first = getValueHolder().getChild(0);
		// v2 starts with the INTEGER version. v1 leaves it out (DEFAULT) and starts with the
		// subject CHOICE, so the offset is 0 or 1. For example, in v2 the holder is at 1, the
		// issuer at 2, the signature at 3, the serial at 4, the validity at 5 and the attributes
		// at 6.
		return first != null && ASN1Tools.isInstanceOf(first, ASN1Integer.class) ? 1 : 0;
	}

	public AttCertValidityPeriod getAttrCertValidityPeriod() {
		// The validity period comes four after the holder/subject.
		return AttCertValidityPeriod.FACTORY.create(getValueHolder().getChild(base() + 4));
	}

	public Attributes getAttributes() {
		return Attributes.FACTORY.create(getValueHolder().getChild(base() + 5));
	}

	/**
	 * The extensions or null.
	 */
	@SuppressWarnings("deprecation")
	public X509Extensions getExtensions() {
		// The OPTIONAL trailing fields are found by type from base()+6. Extensions are the only
		// SEQUENCE there, so either trailing field may be absent without breaking the lookup.
		ASN1ValueHolder holder = getValueHolder().getNextTyped(base() + 6, ASN1Sequence.class);
		return holder == null ? null : X509Extensions.getInstance(holder.toASN1Primitive());
	}

	public AttributeCertificateIssuer getIssuer() {
		return AttributeCertificateIssuer.FACTORY.create(getValueHolder().getChild(base() + 1));
	}

	/**
	 * The issuer unique id or null.
	 */
	public DERBitString getIssuerUniqueId() {
		// issuerUniqueID is the only BIT STRING among the trailing fields.
		ASN1ValueHolder holder = getValueHolder().getNextTyped(base() + 6, DERBitString.class);
		return holder == null ? null : holder.toDERBitString();
	}

	public CertificateSerialNumber getSerialNumber() {
		return CertificateSerialNumber.FACTORY.create(getValueHolder().getChild(base() + 3));
	}

	public AttributeCertificateSubject getSubject() {
		// The same position holds the holder (v2) or the subject (v1).
		return AttributeCertificateSubject.FACTORY.create(getValueHolder().getChild(base()));
	}

	/**
	 * The encoded version (v1 = 0 when absent).
	 */
	public Version getVersion() {
		if (base() == 0) {
			// An absent version means v1, whose encoded value is 0.
			return Version.create(0);
		}
		return Version.FACTORY.create(getValueHolder().getChild(0));
	}
}
