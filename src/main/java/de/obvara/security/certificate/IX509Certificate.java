/*
 * Declares the read access shared by public key and attribute certificates: the standard X.509
 * fields (names, serial number, validity, signature algorithm and value, encodings) together with
 * the provider the certificate came from and typed views of its extensions and attributes. Through
 * the JDK X509Extension interface it also offers the extension lookup that JDK code expects.
 */
package de.obvara.security.certificate;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.IX509Extension;
import de.obvara.tools.attribute.IAttributeSupport;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Extension;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate, public key or attribute certificate, with the provider it came from,
 * its decoded extensions and attributes, and free attributes of its users.
 */
public interface IX509Certificate extends IAttributeSupport, X509Extension {

	public byte[] getCertificateInfo() throws CertificateEncodingException;

	public ICertificateProvider getCertificateProvider();

	/**
	 * Redeclares a method of java.security.cert.X509Extension, as do getNonCriticalExtensionOIDs,
	 * getExtensionValue and hasUnsupportedCriticalExtension, so the JDK contract applies to all
	 * four.
	 */
	public Set<String> getCriticalExtensionOIDs();

	public byte[] getEncoded() throws CertificateEncodingException;

	public byte[] getExtensionValue(String oid);

	public boolean[] getIssuerUniqueID();

	public X500Principal getIssuerX500Principal();

	public Set<String> getNonCriticalExtensionOIDs();

	public Date getNotAfter();

	public Date getNotBefore();

	public BigInteger getSerialNumber();

	public String getSigAlgName();

	public String getSigAlgOID();

	public byte[] getSigAlgParams();

	public byte[] getSignature();

	public X500Principal getSubjectX500Principal();

	public String getType();

	public int getVersion();

	public IX509Attribute getX509Attribute(String name);

	public IX509Attribute[] getX509Attributes();

	/**
	 * The typed counterpart of getExtensionValue, looked up by the same dotted OID.
	 */
	public IX509Extension getX509Extension(String oid);

	public IX509Extension[] getX509Extensions();

	public boolean hasUnsupportedCriticalExtension();
}
