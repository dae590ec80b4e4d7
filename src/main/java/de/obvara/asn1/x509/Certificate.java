package de.obvara.asn1.x509;

import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.x509.Extensions;

/**
 * Certificate ::= SEQUENCE { tbsCertificate TBSCertificate, signatureAlgorithm
 * AlgorithmIdentifier, signatureValue BIT STRING }
 * <p>
 * TBSCertificate ::= SEQUENCE { version [0] EXPLICIT Version DEFAULT v1,
 * serialNumber, signature, issuer Name, validity, subject Name, ... }
 * </p>
 */
public class Certificate extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<Certificate> {
	}

	public static final Factory FACTORY = new Factory();

	public Certificate() {
		super();
	}

	/**
	 * The index of the serial number in the TBSCertificate (after the optional
	 * version).
	 */
	private int getSerialIndex() {
		// Read anew on every call, so changes to the TBSCertificate are seen.
		ASN1ValueHolder tbs = getTBSCertificate();
		ASN1ValueHolder first = tbs.getChild(0);
		// The version is [0] EXPLICIT and left out for v1, so a tagged first element moves every
		// field by one. For example, in v3 the version is at 0, the serial at 1, the signature at
		// 2 and the issuer at 3.
		return first != null && first.isTagged() ? 1 : 0;
	}

	/**
	 * The issuer name and serial number identifying this certificate.
	 */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return IssuerAndSerialNumber.create(getIssuer(), getSerialNumber());
	}

	public Name getIssuer() {
		// The issuer comes two after the serial, with the signature in between.
		return Name.FACTORY.create(getTBSCertificate().getChild(getSerialIndex() + 2));
	}

	public CertificateSerialNumber getSerialNumber() {
		return CertificateSerialNumber.FACTORY.create(getTBSCertificate().getChild(getSerialIndex()));
	}

	/**
	 * The key identifier of the subject key identifier extension or null.
	 */
	public byte[] getSubjectKeyIdentifier() {
		// Parsed with BouncyCastle from the current encoding. Throws if the value is no
		// certificate.
		Extensions extensions = org.bouncycastle.asn1.x509.Certificate.getInstance(toASN1Primitive())
				.getTBSCertificate().getExtensions();
		if (extensions == null) {
			return null;
		}
		org.bouncycastle.asn1.x509.SubjectKeyIdentifier ski = org.bouncycastle.asn1.x509.SubjectKeyIdentifier
				.fromExtensions(extensions);
		return ski == null ? null : ski.getKeyIdentifier();
	}

	protected ASN1ValueHolder getTBSCertificate() {
		return getValueHolder().getChild(0);
	}
}
