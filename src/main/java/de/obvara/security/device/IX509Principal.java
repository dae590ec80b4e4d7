/*
 * Adds X.509 certificate access to a principal: the certificate as a Java object or as encoded
 * bytes, the issuer as another principal, and display labels for subject, issuer, usage and serial
 * number, most of them marked invocable.
 */
package de.obvara.security.device;

import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.tools.reflect.InvocableMethod;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * A common X509 based principal.
 */
public interface IX509Principal
		extends IPrincipal, IX509PublicKeyCertificateOwner {

	public Map<String, String> getAttributeLabels();

	@InvocableMethod
	public String getCertificateUsageLabel();

	/**
	 * Encoding failures surface as the checked CertificateEncodingException from
	 * java.security.cert.
	 */
	public byte[] getEncodedCertificate() throws CertificateEncodingException;

	public IX509Principal getIssuer();

	@InvocableMethod
	public String getIssuerLabel();

	public X509Certificate getJavaCertificate();

	@InvocableMethod
	public String getMonetaryLimit();

	@InvocableMethod
	public String getSerialNumber();

	@InvocableMethod
	public String getSubjectLabel();

	public boolean isKeyOwner();

	public boolean isKeyUsage(String usage);

	@InvocableMethod
	public boolean isQualified();
}
