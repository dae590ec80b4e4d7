package de.obvara.security.crl;

import de.obvara.security.certificate.IX509Certificate;

import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Extension;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate revocation list, with the provider it came from.
 */
public interface IX509CRL extends X509Extension {

	/**
	 * The issuers of the certificates listed: the CRL issuer and, for indirect CRLs, the
	 * certificate issuers named in the entries.
	 */
	public Set<X500Principal> getCertificateIssuers() throws CRLException;

	/**
	 * The DER encoded TBSCertList, the part the signature is computed over.
	 */
	public byte[] getCertInfoList() throws CRLException;

	public ICRLProvider getCRLProvider();

	public byte[] getEncoded() throws CRLException;

	public X500Principal getIssuerX500Principal();

	/**
	 * Null if the CRL has no nextUpdate field, which is optional in the X.509 CRL syntax.
	 */
	public Date getNextUpdate();

	public X509CRLEntry getRevokedCertificate(IX509Certificate cert) throws CRLException;

	public Set getRevokedCertificates() throws CRLException;

	public String getSigAlgName();

	public String getSigAlgOID();

	public byte[] getSigAlgParams();

	public byte[] getSignature();

	public Date getThisUpdate();

	public int getVersion();

	public boolean isRevoked(IX509Certificate cert) throws CRLException;

	public java.security.cert.X509CRL toJavaCRL() throws CRLException;
}
