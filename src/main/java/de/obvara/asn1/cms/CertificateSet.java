package de.obvara.asn1.cms;

import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Certificate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CertificateSet ::= SET OF CertificateChoices
 * <p>
 * CertificateChoices ::= CHOICE { certificate Certificate, extendedCertificate
 * [0], v1AttrCert [1], v2AttrCert [2], other [3] }; only the plain
 * certificates are read as {@link Certificate}.
 * </p>
 */
public class CertificateSet extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CertificateSet> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SequenceHolder(true);
		}
	}

	public static final Factory FACTORY = new Factory();

	public CertificateSet() {
		super();
	}

	public void add(Certificate certificate) {
		getValueHolder().addChild(certificate);
	}

	/**
	 * The certificate at index, null if the entry is no plain certificate.
	 */
	public Certificate get(int index) {
		ASN1ValueHolder holder = getValueHolder().getChild(index);
		// Tagged entries are the other CertificateChoices (attribute or other certificates); they
		// and missing entries give null instead of an error.
		if (holder == null || holder.isTagged()) {
			return null;
		}
		return Certificate.FACTORY.create(holder);
	}

	/**
	 * All certificates but the one identified by sid.
	 */
	public List<Certificate> getAllExcept(SignerIdentifier sid) {
		List<Certificate> result = new ArrayList<Certificate>();
		// size() counts every entry, tagged ones included, and get() returns null for those, so
		// they are skipped.
		for (int i = 0; i < size(); i++) {
			Certificate certificate = get(i);
			// With a null sid nothing matches, so every plain certificate is returned.
			if (certificate != null && !matches(certificate, sid)) {
				result.add(certificate);
			}
		}
		return result;
	}

	/**
	 * The certificate with issuer and serial number or null.
	 */
	public Certificate getCertificate(IssuerAndSerialNumber issuerAndSerialNumber) {
		// The first matching certificate is returned, so a duplicate later in the set is never
		// seen. The argument must not be null.
		for (int i = 0; i < size(); i++) {
			Certificate certificate = get(i);
			if (certificate != null
					&& issuerAndSerialNumber.matches(certificate.getIssuer(),
							certificate.getSerialNumber())) {
				return certificate;
			}
		}
		return null;
	}

	/**
	 * The certificate identified by sid or null.
	 */
	public Certificate getCertificate(SignerIdentifier sid) {
		for (int i = 0; i < size(); i++) {
			Certificate certificate = get(i);
			if (certificate != null && matches(certificate, sid)) {
				return certificate;
			}
		}
		return null;
	}

	protected boolean matches(Certificate certificate, SignerIdentifier sid) {
		// A null sid never matches.
		if (sid == null) {
			return false;
		}
		IssuerAndSerialNumber issuerAndSerialNumber = sid.getIssuerAndSerialNumber();
		// When the sid holds an issuer and serial number, only that is compared; the key
		// identifier is checked only otherwise.
		if (issuerAndSerialNumber != null) {
			return issuerAndSerialNumber.matches(certificate.getIssuer(),
					certificate.getSerialNumber());
		}
		SubjectKeyIdentifier ski = sid.getSubjectKeyIdentifier();
		if (ski != null) {
			byte[] certificateKeyId = certificate.getSubjectKeyIdentifier();
			// A certificate without a subject key identifier never matches by key identifier.
			return certificateKeyId != null && Arrays.equals(certificateKeyId, ski.getBytes());
		}
		return false;
	}
}
