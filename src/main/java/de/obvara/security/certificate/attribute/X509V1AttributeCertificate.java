/*
 * Presents a parsed attribute certificate through the common attribute-certificate API. The
 * constructor eagerly extracts validity dates, signature algorithm parameters and the issuer and
 * holder references, turning any IOException into CertificateException. Other getters read the
 * underlying structure on each call. Extension queries share one helper that filters by
 * criticality. Attribute getters hand each stored attribute to the shared factory, so callers
 * receive typed wrappers.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509CertificateReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;

public class X509V1AttributeCertificate extends CommonX509AttributeCertificate {

	private AttributeCertificate cert;

	private Date notBefore;

	private Date notAfter;

	private IX509CertificateReference issuer;

	private IX509CertificateReference subject;

	private byte[] sigAlgParams;

	public X509V1AttributeCertificate(AttributeCertificate attributeCertificate)
			throws CertificateException {
		super();
		cert = attributeCertificate;
		try {
			// Validity, issuer and holder are read here once, so a malformed structure fails
			// construction instead of a later getter.
			this.notAfter = cert.getAttributeCertificateInfo()
					.getAttrCertValidityPeriod().getNotAfterTime().getTime();
			this.notBefore = cert.getAttributeCertificateInfo()
					.getAttrCertValidityPeriod().getNotBeforeTime().getTime();
			this.issuer = new X509AttributeCertificateIssuer(cert
					.getAttributeCertificateInfo().getIssuer());
			sigAlgParams = cert.getSignatureAlgorithm().getParametersEncoded();
			this.subject = new X509AttributeCertificateSubject(cert
					.getAttributeCertificateInfo().getSubject());
		} catch (IOException e) {
			throw new CertificateException("invalid data structure in certificate!",
					e);
		}
	}

	public byte[] getCertificateInfo() throws CertificateEncodingException {
		try {
			return cert.getAttributeCertificateInfo().getDEREncoded();
		} catch (IOException e) {
			throw new CertificateEncodingException(e);
		}
	}

	public Set getCriticalExtensionOIDs() {
		return getExtensionOIDs(true);
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		try {
			return cert.getDEREncoded();
		} catch (IOException e) {
			throw new CertificateEncodingException(e);
		}
	}

	/**
	 * Collects the dotted OID strings of extensions whose critical flag equals the argument;
	 * returns null, not an empty set, when the certificate has no extensions at all.
	 */
	private Set getExtensionOIDs(boolean critical) {
		X509Extensions extensions = cert.getAttributeCertificateInfo()
				.getExtensions();
		if (extensions != null) {
			Set set = new HashSet();
			Enumeration enumeration = extensions.oids();
			while (enumeration.hasMoreElements()) {
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) enumeration
						.nextElement();
				if (extensions.getExtension(oid).isCritical() == critical) {
					set.add(oid.getId());
				}
			}
			return set;
		}
		return null;
	}

	public byte[] getExtensionValue(String oid) {
		X509Extensions extensions = cert.getAttributeCertificateInfo()
				.getExtensions();
		if (extensions != null) {
			X509Extension extension = extensions
					.getExtension(new ASN1ObjectIdentifier(oid));
			if (extension != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The extension's value object is written out in DER, so the bytes include its own
				// tag and length rather than only the inner contents.
				ASN1OutputStream aOut = ASN1OutputStream.create(baos,
						ASN1Encoding.DER);
				try {
					aOut.writeObject(extension.getValue());
					return baos.toByteArray();
				} catch (Exception e) {
					throw new RuntimeException("error encoding " + e.toString());
				}
			}
		}
		// Null when no extensions exist or when the OID is not among them.
		return null;
	}

	public IX509CertificateReference getIssuer() {
		return issuer;
	}

	public boolean[] getIssuerUniqueID() {
		return CertificateTools.parseUniqueId(cert
				.getAttributeCertificateInfo().getIssuerUniqueId());
	}

	public X500Principal getIssuerX500Principal() {
		// The issuer reference exposes an issuer name through its subject principal, so this is
		// null when the issuer is given only as a base certificate id.
		return getIssuer().getSubjectX500Principal();
	}

	public Set getNonCriticalExtensionOIDs() {
		return getExtensionOIDs(false);
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public BigInteger getSerialNumber() {
		return cert.getAttributeCertificateInfo().getSerialNumber().getValue();
	}

	public String getSigAlgOID() {
		return cert.getSignatureAlgorithm().getAlgorithm();
	}

	public byte[] getSigAlgParams() {
		return sigAlgParams;
	}

	public byte[] getSignature() {
		return cert.getSignatureValue();
	}

	public IX509CertificateReference getSubject() {
		return subject;
	}

	public X500Principal getSubjectX500Principal() {
		// Null when the holder is given only as a base certificate id.
		return getSubject().getSubjectX500Principal();
	}

	public int getVersion() {
		// The encoded version counts from zero, so an encoded 0 reports version 1.
		return cert.getAttributeCertificateInfo().getVersion().getIntValue() + 1;
	}

	public IX509Attribute getX509Attribute(String oid) {
		Attribute a = cert.getAttributeCertificateInfo().getAttributes()
				.get(oid);
		// An absent attribute yields null instead of an UnknownAttribute wrapper.
		if (a == null) {
			return null;
		}
		return X509AttributeFactory.get().create(a);
	}

	public IX509Attribute[] getX509Attributes() {
		Attribute[] a = cert.getAttributeCertificateInfo().getAttributes()
				.getAll();
		// Keeps the stored order; an empty attribute list yields an empty array.
		IX509Attribute[] r = new IX509Attribute[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = X509AttributeFactory.get().create(a[i]);
		}
		return r;
	}

	public boolean hasUnsupportedCriticalExtension() {
		Set criticalExtensions = getCriticalExtensionOIDs();
		// Any critical extension counts: one critical OID makes this true, while no extensions or
		// only non-critical ones make it false.
		if (criticalExtensions != null && ! criticalExtensions.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

}
