/*
 * Adapts a JDK java.security.cert.X509CRL to the CommonX509CRL type by forwarding its accessors to
 * the wrapped instance, which toJavaCRL hands back unchanged. The revocation lookup and the
 * revoked-entry set turn runtime exceptions from the JDK object into CRLException, so callers only
 * have to handle the checked type. The signature algorithm name is resolved through provider alias
 * tables instead of being read from the wrapped CRL.
 */
package de.obvara.security.crl.common;

import de.obvara.security.certificate.IX509Certificate;

import java.math.BigInteger;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class X509JDKCRL extends CommonX509CRL {

	/**
	 * The wrapped CRL that the accessors read from; the constructor stores it as given, without a
	 * null check.
	 */
	private java.security.cert.X509CRL crl;

	public X509JDKCRL(java.security.cert.X509CRL crl) {
		super();
		this.crl = crl;
	}

	@Override
	public byte[] basicGetEncoded() throws CRLException {
		return crl.getEncoded();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return crl.getIssuerX500Principal();
	}

	@Override
	public Date getNextUpdate() {
		return crl.getNextUpdate();
	}

	/**
	 * A null result means the serial number has no entry in the CRL, while a runtime failure
	 * inside the JDK lookup surfaces as a CRLException carrying that cause.
	 */
	protected X509CRLEntry getRevokedCertificate(BigInteger serialNumber)
			throws CRLException {
		// some JDK implementation will not return null if the value is not
		// available, but a runtime exception
		try {
			return crl.getRevokedCertificate(serialNumber);
		} catch (RuntimeException e) {
			throw new CRLException(e);
		}
	}

	@Override
	public X509CRLEntry getRevokedCertificate(IX509Certificate cert)
			throws CRLException {
		return getRevokedCertificate(cert.getSerialNumber());
	}

	@Override
	public Set getRevokedCertificates() throws CRLException {
		try {
			return crl.getRevokedCertificates();
		} catch (RuntimeException e) {
			throw new CRLException(e);
		}
	}

	/**
	 * Looks up the key "Alg.Alias.Signature." plus the OID, first in the provider registered as
	 * "BC" and then in each installed provider in preference order, and returns the first value
	 * found; if no provider has the key, the dotted OID string itself is returned.
	 */
	@Override
	public String getSigAlgName() {
		// some JDK implementation will not return a resolved name of an
		// signature algorithm
		Provider provider = Security.getProvider("BC");
		String algName = null;
		if (provider != null) {
			algName = provider.getProperty("Alg.Alias.Signature."
					+ getSigAlgOID());
		}

		if (algName != null) {
			return algName;
		}

		Provider[] providers = Security.getProviders();
		for (int i = 0; i != providers.length; i++) {
			provider = providers[i];
			algName = provider.getProperty("Alg.Alias.Signature."
					+ getSigAlgOID());
			if (algName != null) {
				return algName;
			}
		}
		return getSigAlgOID();
	}

	@Override
	public String getSigAlgOID() {
		return crl.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return crl.getSigAlgParams();
	}

	@Override
	public byte[] getSignature() {
		return crl.getSignature();
	}

	@Override
	public byte[] getCertInfoList() throws CRLException {
		return crl.getTBSCertList();
	}

	@Override
	public Date getThisUpdate() {
		return crl.getThisUpdate();
	}

	@Override
	public int getVersion() {
		return crl.getVersion();
	}

	/**
	 * A certificate counts as revoked exactly when the CRL holds an entry for its serial number;
	 * lookup failures propagate as CRLException rather than yielding false.
	 */
	@Override
	public boolean isRevoked(IX509Certificate cert) throws CRLException {
		return getRevokedCertificate(cert) != null;
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		return crl.getCriticalExtensionOIDs();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return crl.getExtensionValue(oid);
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		return crl.getNonCriticalExtensionOIDs();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return crl.hasUnsupportedCriticalExtension();
	}

	@Override
	public java.security.cert.X509CRL toJavaCRL() throws CRLException {
		return crl;
	}
}
