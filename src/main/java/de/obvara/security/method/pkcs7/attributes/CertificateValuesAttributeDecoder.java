/*
 * Decodes the certificate-values attribute into an ICertificateValuesAttribute. The raw Attribute
 * goes through the ASN.1 factory. Each Certificate it contains is re-encoded to DER and parsed by
 * X509CertificateFactory, and the parsed certificates are collected into the result attribute.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.attr.AttributeCertificateValues;
import de.obvara.asn1.cms.attr.CertificateValues;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;
import de.obvara.security.signature.attribute.impl.CertificateValuesAttribute;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CertificateValuesAttributeDecoder implements IAttributeDecoder {

	public CertificateValuesAttributeDecoder() {
		super();
	}

	public ICertificateValuesAttribute decodeAttribute(Object rawAttribute)
			throws IOException {
		Attribute attr = (Attribute) rawAttribute;
		List<IX509PublicKeyCertificate> result = new ArrayList<IX509PublicKeyCertificate>();
		AttributeCertificateValues attrCertValues = (AttributeCertificateValues) AttributeCertificateValues.FACTORY
				.create(attr);
		// Either the factory result or its CertificateValues may be null. Both cases leave the
		// list empty and so lead to the null return below.
		if (attrCertValues != null) {
			CertificateValues certValues = attrCertValues
					.getCertificateValues();
			if (certValues != null) {
				List certs = certValues.getAll();
				for (Iterator iter = certs.iterator(); iter.hasNext();) {
					Certificate cert = (Certificate) iter.next();
					try {
						IX509PublicKeyCertificate x509Cert = toX509Cert(cert);
						result.add(x509Cert);
					} catch (CertificateException e) {
						throw new IOException(e.getLocalizedMessage(), e);
					}
				}
			}
		}
		// An attribute with no certificates yields null, not an attribute with an empty array.
		if (result.isEmpty()) {
			return null;
		} else {
			IX509PublicKeyCertificate[] x509CertArray = result
					.toArray(new IX509PublicKeyCertificate[result.size()]);
			return new CertificateValuesAttribute(x509CertArray);
		}
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.23";
	}

	/**
	 * The certificate passes through its DER bytes, so it is built by the factory from
	 * X509CertificateFactory.get() rather than directly from the ASN.1 object.
	 */
	private IX509PublicKeyCertificate toX509Cert(Certificate cert)
			throws IOException, CertificateException {
		ByteArrayInputStream in = new ByteArrayInputStream(
				cert.getDEREncoded());
		return X509CertificateFactory.get().createPublicKeyCertificate(in);
	}

}
