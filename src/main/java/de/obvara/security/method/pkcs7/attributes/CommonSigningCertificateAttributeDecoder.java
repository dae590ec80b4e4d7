/*
 * Abstract base for signing-certificate attribute decoders. A subclass supplies the ASN.1 factory
 * through getFactory. This class walks every SigningCertificate and its ESSCertID entries and
 * turns each entry into an ISigningCertificate made of an issuer name, a serial number and a
 * certificate digest. Control runs from decodeAttribute to basicDecodeAttribute and
 * createSigningCertificates, then calls getSigningCertificate for each ESSCertID, which uses
 * getIssuerName and getDigest. The result list is created per call and passed down, so no state is
 * kept between calls.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.attr.AttributeSigningCertificate;
import de.obvara.asn1.cms.attr.ESSCertID;
import de.obvara.asn1.cms.attr.SigningCertificate;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.signature.attribute.impl.SigningCertificateAttribute;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public abstract class CommonSigningCertificateAttributeDecoder implements
		IAttributeDecoder {

	protected CommonSigningCertificateAttributeDecoder() {
		super();
	}

	/**
	 * Fills the caller's list and returns null when the list stays empty. That happens either
	 * because the factory returned null or because no ESSCertID produced a certificate.
	 */
	private ISigningCertificateAttribute basicDecodeAttribute(Attribute attr,
			List<ISigningCertificate> bSigningCertificates) {
		AttributeSigningCertificate attrSigningCertificate = (AttributeSigningCertificate) getFactory()
				.create(attr);
		if (attrSigningCertificate != null) {
			List<SigningCertificate> signingCertificates = attrSigningCertificate
					.getSigningCertificates();
			createSigningCertificates(signingCertificates,
					bSigningCertificates);
		}
		if (bSigningCertificates.size() > 0) {
			return new SigningCertificateAttribute(
					bSigningCertificates
							.toArray(new ISigningCertificate[bSigningCertificates
									.size()]));
		}
		return null;
	}

	/**
	 * Null SigningCertificate entries and null results from getSigningCertificate are skipped, so
	 * an override of that method can filter out entries by returning null.
	 */
	protected void createSigningCertificates(
			List<SigningCertificate> signingCertificates,
			List<ISigningCertificate> bSigningCertificates) {
		for (Iterator iterator = signingCertificates.iterator(); iterator
				.hasNext();) {
			SigningCertificate signingCertificate = (SigningCertificate) iterator
					.next();
			if (signingCertificate == null) {
				continue;
			}

			List<ESSCertID> certs = signingCertificate.getCerts();
			for (Iterator iterator2 = certs.iterator(); iterator2.hasNext();) {
				ESSCertID essCertID = (ESSCertID) iterator2.next();
				ISigningCertificate bSigningCertificate = getSigningCertificate(essCertID);
				if (bSigningCertificate != null) {
					bSigningCertificates.add(bSigningCertificate);
				}
			}
		}
	}

	/**
	 * An IllegalArgumentException from parsing or conversion is rethrown as an IOException with a
	 * fixed message, keeping the original as its cause.
	 */
	public ISigningCertificateAttribute decodeAttribute(Object rawAttribute)
			throws IOException {
		Attribute attr = (Attribute) rawAttribute;
		List<ISigningCertificate> bSigningCertificates = new ArrayList();
		try {
			return basicDecodeAttribute(attr, bSigningCertificates);
		} catch (IllegalArgumentException e) {
			throw new IOException(
					"Attribute 'SigningCertificateAttribute' could not be decoded",
					e);
		}

	}

	/**
	 * The algorithm is found from the OID in the ESSCertID, and the digest is built from that
	 * algorithm's canonical name and the stored hash bytes.
	 */
	protected IDigest getDigest(ESSCertID essCertID) {
		String hashAlgorithmOID = essCertID.getHashAlgorithmOID();
		byte[] hash = essCertID.getCertHash();
		DigestAlgorithm algorithm = DigestAlgorithm
				.lookupAlgorithm(hashAlgorithmOID);
		return DigestTools.createDigest(algorithm.getCanonicalName(), hash);
	}

	protected abstract ASN1Based.Factory getFactory();

	/**
	 * A parse failure returns null instead of throwing. A malformed issuer therefore leaves the
	 * issuer name null without failing the attribute.
	 */
	protected String getIssuerName(IssuerSerial issuerSerial) {
		X500Principal issuerName;
		try {
			issuerName = CertificateTools.parsePrincipal(issuerSerial
					.getIssuer());
		} catch (IOException e) {
			return null;
		}
		if (issuerName != null) {
			return issuerName.toString();
		}
		return null;
	}

	/**
	 * IssuerSerial is optional in an ESSCertID. Without it, the serial number and issuer name stay
	 * null and only the digest identifies the certificate.
	 */
	protected ISigningCertificate getSigningCertificate(ESSCertID essCertID) {
		BigInteger serialNumber = null;
		String issuerName = null;
		IssuerSerial issuerSerial = essCertID.getIssuerSerial();
		if (issuerSerial != null) {
			serialNumber = issuerSerial.getSerial().getValue();
			issuerName = getIssuerName(issuerSerial);
		}
		IDigest digest = getDigest(essCertID);
		return new de.obvara.security.signature.attribute.impl.SigningCertificate(
				issuerName, serialNumber, digest);
	}

}
