/*
 * Adapts a platform X509Certificate to CommonX509PublicKeyCertificate by forwarding the accessors
 * to the wrapped object. The subject and issuer principals and the serial number are cached behind
 * soft references. Repeated calls therefore reuse one object until the garbage collector clears
 * it, and then the value is fetched again. toJavaCertificate returns the wrapped certificate
 * itself, which also supplies the hash code.
 */
package de.obvara.security.certificate.common;

import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Implementation of a certificate delegating to the platform jdk certificate.
 * 
 */
public class X509V3PublicKeyCertificate extends CommonX509PublicKeyCertificate {
	/**
	 * Set only in the constructor; a null argument is stored and makes the first forwarding
	 * accessor throw NullPointerException.
	 */
	private X509Certificate cert;

	/**
	 * Stays null until the first call to getSubjectX500Principal creates it.
	 */
	private SoftReference<X500Principal> subjectX500Principal;

	private SoftReference<X500Principal> issuerX500Principal;

	private SoftReference<BigInteger> serialNumber;

	public X509V3PublicKeyCertificate(X509Certificate cert) {
		super();
		this.cert = cert;
	}

	@Override
	public int getBasicConstraints() {
		// As defined by X509Certificate, this is -1 for a non-CA certificate, and otherwise the
		// path length constraint, or Integer.MAX_VALUE when unlimited.
		return cert.getBasicConstraints();
	}

	@Override
	public List getExtendedKeyUsage()
			throws CertificateParsingException {
		return cert.getExtendedKeyUsage();
	}

	@Override
	public Collection getIssuerAlternativeNames()
			throws CertificateParsingException {
		return cert.getIssuerAlternativeNames();
	}

	@Override
	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	@Override
	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	@Override
	public Collection getSubjectAlternativeNames()
			throws CertificateParsingException {
		return cert.getSubjectAlternativeNames();
	}

	public byte[] getCertificateInfo() throws CertificateEncodingException {
		// Returns the DER-encoded TBSCertificate, the part of the certificate covered by the
		// signature.
		return cert.getTBSCertificate();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	public X500Principal getIssuerX500Principal() {
		// The cached value is used if the reference exists and has not been cleared; otherwise the
		// value is read from the certificate and stored in a new reference. This is not
		// synchronized, so concurrent callers may each fetch and store an equal value.
		X500Principal pal = null;
		if (issuerX500Principal != null) {
			pal = issuerX500Principal.get();
		}
		if (pal == null) {
			pal = cert.getIssuerX500Principal();
			issuerX500Principal = new SoftReference<X500Principal>(pal);
		}
		return pal;
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public BigInteger getSerialNumber() {
		BigInteger serial = null;
		if (serialNumber != null) {
			serial = serialNumber.get();
		}
		if (serial == null) {
			// Uses the same lazy soft-reference cache as the two principals.
			serial = cert.getSerialNumber();
			serialNumber = new SoftReference<BigInteger>(serial);
		}
		return serial;
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	public X500Principal getSubjectX500Principal() {
		X500Principal pal = null;
		if (subjectX500Principal != null) {
			pal = subjectX500Principal.get();
		}
		if (pal == null) {
			pal = cert.getSubjectX500Principal();
			subjectX500Principal = new SoftReference<X500Principal>(pal);
		}
		return pal;
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public Set getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}

	public Set getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	@Override
	public X509Certificate toJavaCertificate() throws CertificateException {
		// Returns the wrapped instance itself, not a re-encoded copy, and never actually throws
		// here.
		return cert;
	}

	@Override
	public int hashCode() {
		// Delegating means two wrappers of the same platform certificate hash alike.
		return cert.hashCode();
	}
}
