/*
 * Reads the header fields (issuer, dates, signature algorithm, extensions) straight from the ASN.1
 * structure, which is fixed at construction. Entry lookups go through a JDK CRL that is parsed
 * from the DER bytes only when first needed, so a CRL that is only inspected is never parsed
 * twice.
 */
package de.obvara.security.crl.common;

import de.obvara.security.certificate.IX509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

/**
 * A CRL decoded with BouncyCastle's ASN.1 classes. The header is read from the ASN.1
 * structure; the entries are read through the JDK's CRL implementation, created on first use.
 */
public class X509CRL extends CommonX509CRL {

	private final CertificateList certificateList;

	/**
	 * Stays null until getJavaCRL first needs it; after that it is reused.
	 */
	private java.security.cert.X509CRL javaCRL;

	/**
	 * @param certificateList
	 *            a CertificateList structure, BouncyCastle's or any ASN.1 object of that form
	 */
	public X509CRL(ASN1Encodable certificateList) throws CRLException {
		// A null or malformed argument ends in a CRLException, thrown either by toCertificateList
		// or by the other constructor.
		this(toCertificateList(certificateList));
	}

	public X509CRL(CertificateList certificateList) throws CRLException {
		super();
		if (certificateList == null) {
			throw new CRLException("no CertificateList");
		}
		this.certificateList = certificateList;
	}

	private static CertificateList toCertificateList(ASN1Encodable certificateList)
			throws CRLException {
		try {
			// null is passed through for the other constructor to reject. An object without the
			// CertificateList shape makes getInstance throw an IllegalArgumentException, which is
			// rethrown as a CRLException.
			return certificateList == null ? null
					: CertificateList.getInstance(certificateList.toASN1Primitive());
		} catch (IllegalArgumentException e) {
			throw new CRLException("not a CertificateList: " + e.getMessage(), e);
		}
	}

	@Override
	protected byte[] basicGetEncoded() throws CRLException {
		try {
			return certificateList.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new CRLException(e);
		}
	}

	@Override
	public byte[] getCertInfoList() throws CRLException {
		try {
			return certificateList.getTBSCertList().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new CRLException(e);
		}
	}

	public CertificateList getCertificateList() {
		return certificateList;
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		return getExtensionOIDs(true);
	}

	/**
	 * Returns null, not an empty set, when the CRL has no extensions. Otherwise each call builds a
	 * new set, so a caller may change it, as hasUnsupportedCriticalExtension does.
	 */
	protected Set<String> getExtensionOIDs(boolean critical) {
		Extensions extensions = certificateList.getTBSCertList().getExtensions();
		if (extensions == null) {
			return null;
		}
		Set<String> result = new HashSet<String>();
		for (Enumeration<?> e = extensions.oids(); e.hasMoreElements();) {
			ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e.nextElement();
			if (extensions.getExtension(oid).isCritical() == critical) {
				result.add(oid.getId());
			}
		}
		return result;
	}

	/**
	 * The extension value wrapped in its OCTET STRING, as the JDK gives it.
	 */
	@Override
	public byte[] getExtensionValue(String oid) {
		Extensions extensions = certificateList.getTBSCertList().getExtensions();
		if (extensions == null) {
			return null;
		}
		Extension extension = extensions.getExtension(new ASN1ObjectIdentifier(oid));
		if (extension == null) {
			return null;
		}
		try {
			return extension.getExtnValue().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		try {
			// The method cannot throw checked exceptions, so an encoding failure becomes an
			// IllegalStateException.
			return new X500Principal(certificateList.getIssuer().getEncoded(ASN1Encoding.DER));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Synchronized so that concurrent first callers parse only once. A parse failure leaves the
	 * field null, so a later call tries again.
	 */
	protected synchronized java.security.cert.X509CRL getJavaCRL() throws CRLException {
		if (javaCRL == null) {
			try {
				javaCRL = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509") //$NON-NLS-1$
						.generateCRL(new ByteArrayInputStream(getEncoded()));
			} catch (CertificateException e) {
				throw new CRLException(e);
			}
		}
		return javaCRL;
	}

	@Override
	public Date getNextUpdate() {
		return certificateList.getNextUpdate() == null ? null : certificateList.getNextUpdate().getDate();
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		return getExtensionOIDs(false);
	}

	@Override
	public X509CRLEntry getRevokedCertificate(IX509Certificate cert) throws CRLException {
		java.security.cert.X509CRL crl = getJavaCRL();
		// The lookup is by serial number only; the issuer check below decides whether the entry
		// applies.
		X509CRLEntry entry = crl.getRevokedCertificate(cert.getSerialNumber());
		if (entry == null) {
			return null;
		}
		// for indirect CRLs the entry must be for the certificate's issuer
		X500Principal issuer = entry.getCertificateIssuer();
		// An entry without its own certificate issuer is accepted as it is. For an entry that
		// names CN=A while the certificate's issuer is CN=B, the result is null.
		if (issuer != null && !issuer.equals(cert.getIssuerX500Principal())) {
			return null;
		}
		return entry;
	}

	@Override
	public Set getRevokedCertificates() throws CRLException {
		Set<? extends X509CRLEntry> result = getJavaCRL().getRevokedCertificates();
		// The JDK gives null for a CRL without entries, and an empty set is returned instead.
		return result == null ? Collections.emptySet() : result;
	}

	@Override
	public String getSigAlgName() {
		String oid = getSigAlgOID();
		// The "BC" provider is asked first, then every installed provider in preference order, for
		// an alias that maps the OID to a name. If none maps it, the dotted OID itself is
		// returned.
		Provider provider = Security.getProvider("BC"); //$NON-NLS-1$
		if (provider != null) {
			String name = provider.getProperty("Alg.Alias.Signature." + oid); //$NON-NLS-1$
			if (name != null) {
				return name;
			}
		}
		for (Provider each : Security.getProviders()) {
			String name = each.getProperty("Alg.Alias.Signature." + oid); //$NON-NLS-1$
			if (name != null) {
				return name;
			}
		}
		return oid;
	}

	@Override
	public String getSigAlgOID() {
		return certificateList.getSignatureAlgorithm().getAlgorithm().getId();
	}

	@Override
	public byte[] getSigAlgParams() {
		ASN1Encodable params = certificateList.getSignatureAlgorithm().getParameters();
		// Absent parameters give null, and so does an encoding failure.
		if (params == null) {
			return null;
		}
		try {
			return params.toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public byte[] getSignature() {
		return certificateList.getSignature().getOctets();
	}

	@Override
	public Date getThisUpdate() {
		return certificateList.getThisUpdate().getDate();
	}

	@Override
	public int getVersion() {
		return certificateList.getVersionNumber();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		// Critical extensions other than the five listed below (issuing distribution point, delta
		// CRL indicator, CRL number, authority key identifier, freshest CRL) make this true. A CRL
		// without extensions gives false.
		Set<String> critical = getExtensionOIDs(true);
		if (critical == null) {
			return false;
		}
		Set<String> supported = new HashSet<String>();
		supported.add(Extension.issuingDistributionPoint.getId());
		supported.add(Extension.deltaCRLIndicator.getId());
		supported.add(Extension.cRLNumber.getId());
		supported.add(Extension.authorityKeyIdentifier.getId());
		supported.add(Extension.freshestCRL.getId());
		// Safe to change, because getExtensionOIDs returns a new set on each call.
		critical.removeAll(supported);
		return !critical.isEmpty();
	}

	@Override
	public boolean isRevoked(IX509Certificate cert) throws CRLException {
		return getRevokedCertificate(cert) != null;
	}

	@Override
	public java.security.cert.X509CRL toJavaCRL() throws CRLException {
		return getJavaCRL();
	}

	@Override
	public String toString() {
		// Goes through getIssuerX500Principal, so an encoding failure surfaces here as an
		// IllegalStateException.
		return "CRL " + getIssuerX500Principal().getName() + " " + getThisUpdate(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
